/*
 * Drives PushClient as push type 10 and keeps the logged-in uid in the static sUID that
 * VIVOMessageReceiver reads. init, register and registerByDeviceId each check isSupport first and
 * stop on unsupported devices. unRegister only changes sUID, and unRegisterByDeviceId only logs.
 * init initializes the client and turns push on. register reports an existing registration id at
 * once, and an id that arrives later is reported by VIVOMessageReceiver.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VIVOPushLoader extends PushLoader {
    public final static int PUSH_TYPE_VIVO = 10;
    public final static String TAG = "VIVOPushLoader";

    /**
     * Defaults to 0, meaning no user; VIVOMessageReceiver drops registration ids while this is not
     * positive.
     */
    public static int sUID;

    @Override
    public void init(Context context) {
        PushLog.i(TAG, "init isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()){//VIVO单独判断
            return;
        }
        PushClient.getInstance(context).initialize();
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                IKLog.d(TAG, "onStateChanged: " + state);
                PushLog.i(TAG, "init onStateChanged state:" + state);
            }
        });
    }

    @Override
    public void register(Context context, int uid) {
        // The uid is stored before the support check, so it is kept even when the device is
        // unsupported.
        sUID = uid;
        PushLog.i(TAG, "register isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        String regID = PushClient.getInstance(context).getRegId();
        PushLog.i(TAG, "register regId:" + regID);
        if (!TextUtils.isEmpty(regID)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_VIVO, regID);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils",TAG+"registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());
        PushLog.i(TAG, "registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        String regId = PushClient.getInstance(context).getRegId();
        PushLog.i(TAG, "registerByDeviceId regId:" + regId);
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // sUID is cleared only if it matches, so unregistering a different uid leaves the current
        // user registered.
        if (sUID == uid)
            sUID = 0;
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils", TAG + "unRegisterByDeviceId");
    }
}
