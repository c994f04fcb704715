package com.obronix.common.newimcomponent.api.listener;

public interface OnDeleteMessageListener {
    void onSuccess();
    void onFailed(int code, String msg);
}
