package com.talrivan.akso.webview.model;

/**
 * Finish webview activity event
 */
public class FinishEvent {
    public FinishEvent() {

    }
}
