package com.obronix.common.newimcomponent.api.listener;

public interface OnClearAllUnreadListener {
    void onSuccess();
    void onFailed(int code, String msg);
}
