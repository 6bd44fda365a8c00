package app.word.core.util;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.common.util.DpUtil;
import app.data.common.AppData;

/**
 * Shows an explanation (HTML text) under a title: the synonym analysis and the word-group
 * explanations of the word detail page. The text size is in sp.
 */
public class AnalysisDialog extends Dialog {

    public AnalysisDialog(Context context, String html, String title, int textSize, Object obj) {
        super(context);
        setTitle(title);
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int padding = DpUtil.dp2px(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.setText(AppData.toSpanned(html));
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        setContentView(scrollView);
        setCanceledOnTouchOutside(true);
    }
}
