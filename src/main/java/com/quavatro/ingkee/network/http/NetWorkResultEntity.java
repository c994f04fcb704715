package com.quavatro.ingkee.network.http;

import k.q_2;

public class NetWorkResultEntity {
    public String resultJsonStr;
    public long time;
    public boolean isCache = false;
    public boolean isOkHttpSuccess = true;
    public String errorMessage = "";
    public q_2 headers;

    public NetWorkResultEntity(String resultJsonStr, q_2 headers) {
        this.resultJsonStr = resultJsonStr;
        this.time = System.currentTimeMillis();
        this.headers = headers;
    }

    public void setErrorMessage(String errorMessage) {
        isOkHttpSuccess = false;
        this.errorMessage = errorMessage;
    }

    public NetWorkResultEntity(String resultJsonStr, long time) {
        this.resultJsonStr = resultJsonStr;
        this.time = time;
    }
}
