/*
 * Takes the regID that the vivo push SDK hands over and forwards it to RegisterHelper, keyed by
 * user id, device id, or both.
 */
package com.wellara.luban.comm.push.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regID) {
        PushLog.i("VIVOMessageReceiver","onReceiveRegId regID:" + regID);
        PushLog.i("VIVOMessageReceiver","onReceiveRegId sUID:" + VivoPushPlugin.sUID);
        // Needs a non-empty regID and a positive sUID; with sUID at 0 or below, only the device-id
        // path can register.
        if (!TextUtils.isEmpty(regID) && VivoPushPlugin.sUID > 0) {
            RegisterHelper.register(context, VivoPushPlugin.sUID, VivoPushPlugin.PUSH_TYPE_VIVO, regID);
        }
        // Not an else: both registrations run for one regID when both checks pass.
        if (!TextUtils.isEmpty(regID) && PushFacade.getInstance().isUseRegisterByDeviceId()) {
            RegisterHelper.registerByDeviceId(context, VivoPushPlugin.PUSH_TYPE_VIVO, regID);
        }
    }
}
