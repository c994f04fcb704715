package com.obronix.common.newimcomponent.api.listener;

public interface OnClearConversationMessageListener {
    void onSuccess();
    void onFailed(int code, String msg);
}
