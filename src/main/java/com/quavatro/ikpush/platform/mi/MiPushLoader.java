/*
 * Sets up MiPush as push type 3 and keeps the logged-in uid in the static sUID that
 * MiMessageReceiver reads. init registers with the app id and key from the app's meta-data and
 * routes SDK logs to Logcat. register stores the uid and reports an existing registration id at
 * once; a later one is reported by MiMessageReceiver. unRegister only clears a matching sUID, and
 * unRegisterByDeviceId only logs.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushLoader extends PushLoader{
    public static final String TAG = "MiPushLoader";
    public static final int PUSH_TYPE_MI_PUSH = 3;

    /**
     * 0 means no user, and MiMessageReceiver registers tokens only while this is positive.
     */
    public static int sUID = 0;

    @Override
    public void init(Context context) {
        // Only the main process registers with the SDK, while the logger below is installed in
        // every process that calls init.
        if (PushUtils.isMainProcess(context)){
            Bundle bundle = PushUtils.getMetaData(context);
            if (bundle != null) {
                PushLog.i(TAG, "init registerPush");
                MiPushClient.registerPush(context, bundle.getString("MI_APP_ID"), bundle.getString("MI_APP_KEY"));
            }
        }

        Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    @Override
    public void register(Context context, int uid) {
        sUID = uid;
        String token = MiPushClient.getRegId(context);
        PushLog.i(TAG, "register token:" + token);
        if (!TextUtils.isEmpty(token)){
            RegisterHelper.register(context, uid, PUSH_TYPE_MI_PUSH, token);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        PushLog.i(TAG, "registerByDeviceId");
        String token = MiPushClient.getRegId(context);
        if (!TextUtils.isEmpty(token)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_MI_PUSH, token);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // sUID is cleared only if it holds this uid, so unregistering another uid leaves the
        // current user in place.
        if (uid == sUID)
            sUID = 0;
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        PushLog.i(TAG, "unRegisterByDeviceId");
    }
}
