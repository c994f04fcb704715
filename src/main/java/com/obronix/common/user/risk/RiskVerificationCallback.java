/*
 * Receives either a verification result entity or an error code and message.
 */
package com.obronix.common.user.risk;

public interface RiskVerificationCallback {
    void onSuccess(RiskResultEntity resultEntity);

    void onError(int errorCode, String errorMsg);
}
