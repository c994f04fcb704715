package com.obronix.common.newimcomponent.api.listener;

public interface ConversationsNotificationListener {
    void onSuccess();
    void onFailed(int code, String msg);
}
