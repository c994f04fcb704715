package com.talrivan.akso.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * H5页面使用的WebView（布局 activity_main_web 中的 webview）
 */
public class InKeWebView extends WebView {

    public InKeWebView(Context context) {
        super(context);
    }

    public InKeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InKeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
