package com.obronix.common.newimcomponent.api.listener;

public interface ConversationTopStatusListener<T> {
    void onSuccess(T t);
    void onFailed(int code, String msg);
}
