package com.obronix.common.newimcomponent.api.listener;

public interface SendMsgListener<T> {
    void onSending(T t);
    void onSuccess(T t);
    void onFailed(int code, String msg, T t);
}
