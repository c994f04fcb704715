// Stand-in for vivo's push SDK (not served), a plain stand-in that lets the code run: once initialized, turning push
// on makes the app's reg id, answers the listener and hands the id to the app's OpenClientPushMessageReceiver (the
// receiver the manifest declares for com.vivo.pushclient.action.RECEIVE), as the push service does.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    /** State of a call made before initialize. */
    static final int STATE_NOT_INITIALIZED = 1002;
    private static PushClient instance;

    private final Context context;
    private volatile boolean initialized;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        return true;
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            post(() -> listener.onStateChanged(STATE_NOT_INITIALIZED));
            return;
        }
        regId = "vivo-" + UUID.nameUUIDFromBytes(("vivo:" + context.getPackageName()).getBytes());
        post(() -> listener.onStateChanged(0));
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId));
    }

    public String getRegId() {
        return regId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
