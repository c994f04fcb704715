package com.obronix.common.newimcomponent.api.listener;

import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

public interface OnRecallListener {
    void onSuccess(NWMsgStatusEntity entity);
    void onFailed(int code, String msg);
}
