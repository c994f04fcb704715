/*
 * Implements every ICallBackResultService callback with an empty body. Register, unregister and
 * status results delivered to this object are ignored, and a subclass can override only the
 * callbacks it needs.
 */
package com.quavatro.ikpush.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoResultBackAdapter implements ICallBackResultService {
    @Override
    public void onRegister(int i, String s) {

    }

    @Override
    public void onUnRegister(int i) {

    }

    @Override
    public void onSetPushTime(int i, String s) {

    }

    @Override
    public void onGetPushStatus(int i, int i1) {

    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {

    }
}
