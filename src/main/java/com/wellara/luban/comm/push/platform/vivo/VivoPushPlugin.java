/*
 * Drives the vivo push client: init turns push on when the device supports it, register records
 * the user id in sUID and reports an already known registration id, and registerByDeviceId reports
 * that id without a user. When getRegId has no id yet, it arrives later through
 * VIVOMessageReceiver, which reads sUID. The id is tied to a user only if register has run before
 * that callback.
 */
package com.wellara.luban.comm.push.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.quavatro.ingkee.logger.IKLog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushPlugin implements VendorPushPlugin {
    private static final String TAG = "VivoPushPlugin";
    /**
     * User id shared with VIVOMessageReceiver; 0 means no user is bound.
     */
    protected static long sUID;
    /**
     * Push type code sent with every report from these vivo classes.
     */
    public static final int PUSH_TYPE_VIVO = 10;

    @Override
    public void init(Context context) {
        PushLog.i(TAG, "init isSupport:" + PushClient.getInstance(context).isSupport());
        // On unsupported devices the client is not initialised and push is not turned on.
        if (!PushClient.getInstance(context).isSupport()) {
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
    public void register(Context context, final long uid) {
        // Stored before the support check, so it is set even on devices where nothing else
        // happens.
        sUID = uid;

        PushLog.i(TAG, "register isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }

        final String regId = PushClient.getInstance(context).getRegId();
        PushLog.i(TAG, "register regId:" + regId);
        // An empty id means none is known yet, and VIVOMessageReceiver reports it once it arrives.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegister(Context context, long uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // The bound user is cleared only if it matches, so unregistering a stale uid leaves a
        // newer one in place. Nothing is sent to the push client.
        if (sUID == uid) {
            sUID = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils","VivoPushPlugin" + "registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());

        PushLog.i(TAG, "registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }

        final String regId = PushClient.getInstance(context).getRegId();
        PushLog.i(TAG, "registerByDeviceId regId:" + regId);
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no registration is withdrawn.
        IKLog.d("PushUtils","VivoPushPlugin" + "unRegisterByDeviceId");
    }

    @Override
    public String name() {
        return TAG;
    }
}
