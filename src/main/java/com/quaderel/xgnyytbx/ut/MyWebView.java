/*
 * Builds a WebView whose constructors all pass the incoming context through getFixedContext first.
 * On API 21 and 22 that context is replaced by one created from an empty Configuration. On other
 * versions the given context is used as is.
 */
package com.quaderel.xgnyytbx.ut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 在 Android 5.0/5.1 上改用新配置创建的 Context 来构造 WebView。
 */

public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing);
    }

    @TargetApi(21)
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public MyWebView(Context context) {
        super(getFixedContext(context));
    }

    /**
     * Static because it is called inside the super(...) argument, before the instance exists.
     */
    private static Context getFixedContext(Context context) {
        // Only these two exact versions are matched, so API 20 and API 23 and later keep the
        // original context.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }
}
