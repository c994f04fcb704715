package com.talrivan.akso.webview.model;

/**
 * eventbus provide event for JSInterface data string
 */

public class JSCallEvent {
    public String data;

    public JSCallEvent(String data) {
        this.data = data;
    }
}
