/*
 * Exposes one JavaScript-callable method that ignores empty payloads and otherwise posts the raw
 * JSON string, unparsed, as a JSCallEvent on the default EventBus.
 */
package com.talrivan.akso.webview;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.talrivan.akso.webview.model.JSCallEvent;

import org.greenrobot.eventbus.EventBus;

public class YimiJSInterface {
    /**
     * js调用此方法，传递的json格式参数，eg:{call:'NativeShowToast',data:{msg:'msg'}}
     * @param data  json格式
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    public void postMessage(String data){
        // Null or empty input posts nothing, and the page gets no sign that the call was dropped.
        if(TextUtils.isEmpty(data)){
            return;
        }
        EventBus.getDefault().post(new JSCallEvent(data));
    }
}
