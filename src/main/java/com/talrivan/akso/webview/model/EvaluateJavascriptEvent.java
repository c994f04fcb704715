package com.talrivan.akso.webview.model;

/**
 * eventbus provide event for evaluate javascript code
 */

public class EvaluateJavascriptEvent {
    public String jsCode;

    public EvaluateJavascriptEvent(String jsCode) {
        this.jsCode = jsCode;
    }
}
