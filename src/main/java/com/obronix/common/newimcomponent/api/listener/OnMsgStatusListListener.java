package com.obronix.common.newimcomponent.api.listener;

import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;

public interface OnMsgStatusListListener {
    void onSuccess(RxNetResponse<RspMsgStatusListEntity> response);
    void onFailed(int code, String msg);
}
