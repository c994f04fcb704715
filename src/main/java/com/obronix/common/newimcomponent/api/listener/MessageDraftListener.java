package com.obronix.common.newimcomponent.api.listener;

public interface MessageDraftListener {
    void onSuccess();
    void onFailed(int code, String msg);
}
