/*
 * Receives the Vivo registration id and registers it the same two ways as the Xiaomi receiver. It
 * registers by VIVOPushLoader.sUID when that is positive, and by device id when PushFacade enables
 * it. A null or empty id is only logged.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.register.RegisterHelper;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regID) {
        PushLog.i("VIVOMessageReceiver", "onReceiveRegId regID:" + regID);
        PushLog.i("VIVOMessageReceiver", "onReceiveRegId sUID:" + VIVOPushLoader.sUID);
        if (!TextUtils.isEmpty(regID)) {
            if (VIVOPushLoader.sUID > 0) {
                RegisterHelper.register(context, VIVOPushLoader.sUID, VIVOPushLoader.PUSH_TYPE_VIVO, regID);
            }
            if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
                RegisterHelper.registerByDeviceId(context, VIVOPushLoader.PUSH_TYPE_VIVO, regID);
            }
        }
    }
}
