package com.talrivan.akso.webview.model;

/**
 * eventbus provide event for native pay status
 */

public class PayStatusEvent {
    public String data;
}
