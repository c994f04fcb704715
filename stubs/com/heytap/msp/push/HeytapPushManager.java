// Stand-in for OPPO's Heytap push SDK (not served), a plain stand-in that lets the code run: the device's push
// service is taken to be there once init has run; register makes the app's register id from its app key and secret
// and answers the callback on the main thread, as the push service does.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    /** Result code of a register call that lacks the app key or secret. */
    static final int ERROR_INVALID_APP = -2;

    private static volatile Context context;
    private static volatile String registerId;

    public static void init(Context appContext, boolean debug) {
        context = appContext.getApplicationContext();
    }

    public static boolean isSupportPush() {
        return context != null;
    }

    public static void requestNotificationPermission() {
    }

    public static String getRegisterID() {
        return registerId;
    }

    public static void register(Context appContext, String appKey, String appSecret, ICallBackResultService callback) {
        final int code;
        final String id;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = ERROR_INVALID_APP;
            id = null;
        } else {
            code = 0;
            id = "oppo-" + UUID.nameUUIDFromBytes((appContext.getPackageName() + ":" + appKey + ":" + appSecret).getBytes());
            registerId = id;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(code, id));
        }
    }
}
