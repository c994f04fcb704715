package com.talrivan.akso.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.talrivan.akso.webview.model.JSCallEvent;

import org.greenrobot.eventbus.EventBus;

public class YimiJSInterface {
    private final WebView webView;
    /** The host of the page the screen opened: only its pages reach the app (links may lead anywhere). */
    private final String host;

    public YimiJSInterface(WebView webView, String host) {
        this.webView = webView;
        this.host = host;
    }

    /**
     * js调用此方法，传递的json格式参数，eg:{call:'NativeShowToast',data:{msg:'msg'}}
     * @param data  json格式
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    public void postMessage(String data){
        if(TextUtils.isEmpty(data)){
            return;
        }
        // the web view answers getUrl only on its own thread
        webView.post(() -> {
            if (host != null && host.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                EventBus.getDefault().post(new JSCallEvent(data));
            }
        });
    }
}
