/*
 * Declares two callbacks that each receive an RspMeta; the failure callback also gets an int code
 * and a message.
 */
package com.obronix.common.user.api.login;

import com.obronix.nvwahttp.base.RspMeta;

public interface LoginOutListener {

    void onSuccess(RspMeta meta);

    void onFailed(int errorCode, String errorMsg, RspMeta meta);
}
