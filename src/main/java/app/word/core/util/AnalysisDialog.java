package app.word.core.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.common.AppData;

/**
 * Shows an explanation (HTML text) under a title: the synonym analysis and the word-group
 * explanations of the word detail page. The text size is in sp; obj is kept for the caller.
 */
public class AnalysisDialog extends Dialog {
    public Object obj;

    public AnalysisDialog(Context context, String html, String title, int textSize, Object obj) {
        super(context);
        this.obj = obj;
        setTitle(title);
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setText(AppData.toSpanned(html == null ? "" : html));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        setContentView(scrollView);
        setCanceledOnTouchOutside(true);
    }
}
