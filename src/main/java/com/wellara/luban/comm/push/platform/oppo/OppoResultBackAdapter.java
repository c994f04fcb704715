/*
 * Implements every callback of the push SDK's result interface with an empty body, so each
 * registration, status and push-time result is received and ignored.
 */
package com.wellara.luban.comm.push.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoResultBackAdapter implements ICallBackResultService {
    @Override
    public void onRegister(int i, String s) {

    }

    @Override
    public void onUnRegister(int code) {

    }

    @Override
    public void onGetPushStatus(int code, int status) {

    }

    @Override
    public void onGetNotificationStatus(int code, int status) {

    }

    @Override
    public void onSetPushTime(int code, String date) {

    }
}
