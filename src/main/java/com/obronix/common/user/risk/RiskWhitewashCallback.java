/*
 * Returns a typed user model on success, or an error code and message.
 */
package com.obronix.common.user.risk;

import com.obronix.common.user.api.NvwaUserModel;

/**
 * 洗白回调
 */
public interface RiskWhitewashCallback<T extends NvwaUserModel> {
    void onSuccess(T user);

    void onError(int errorCode, String msg);
}
