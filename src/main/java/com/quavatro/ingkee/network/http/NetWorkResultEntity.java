/*
 * Carries one network reply or cache read through the request pipeline. It holds the raw JSON
 * text, the time it was created or read, the response headers, and flags for cache origin and
 * transport failure.
 */
package com.quavatro.ingkee.network.http;

import okhttp3.Headers;

public class NetWorkResultEntity {
    public String resultJsonStr;
    public long time;
    public boolean isCache = false;
    public boolean isOkHttpSuccess = true;
    public String errorMessage = "";
    public Headers headers;

    public NetWorkResultEntity(String resultJsonStr, Headers headers) {
        this.resultJsonStr = resultJsonStr;
        this.time = System.currentTimeMillis();
        this.headers = headers;
    }

    public void setErrorMessage(String errorMessage) {
        // Setting an error also marks the transport as failed, so parserResponseTransformer skips
        // parsing.
        isOkHttpSuccess = false;
        this.errorMessage = errorMessage;
    }

    public NetWorkResultEntity(String resultJsonStr, long time) {
        this.resultJsonStr = resultJsonStr;
        this.time = time;
    }
}
