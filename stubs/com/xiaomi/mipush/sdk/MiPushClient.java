// Stand-in for Xiaomi MiPush (not served), a plain stand-in that lets the code run: registerPush makes the app's
// reg id from its app id and key and reports the result to the app's PushMessageReceiver (the receiver the manifest
// declares for com.xiaomi.mipush.RECEIVE_MESSAGE), as the MiPush service does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    /** Result code of a register call that lacks the app id or key. */
    static final long ERROR_INVALID_APP = 70000001L;

    private static volatile String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage(COMMAND_REGISTER, ERROR_INVALID_APP, Collections.emptyList());
        } else {
            regId = "mi-" + UUID.nameUUIDFromBytes((context.getPackageName() + ":" + appId + ":" + appKey).getBytes());
            result = new MiPushCommandMessage(COMMAND_REGISTER, 0L, Collections.singletonList(regId));
        }
        Logger.log("register: " + result);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
