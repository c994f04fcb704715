// Stand-in for Huawei HMS Push (not served), a plain stand-in that lets the code run: with auto-init on, it makes the
// app's push token and hands it to the app's HmsMessageService (the service the manifest declares for
// com.huawei.push.action.MESSAGING_EVENT), as HMS Core does.
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class HmsMessaging {
    static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    private static HmsMessaging instance;

    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging(context);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        if (!enabled) {
            return;
        }
        String token = "hms-" + UUID.nameUUIDFromBytes(("hms:" + context.getPackageName()).getBytes());
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent).setClassName(context, info.serviceInfo.name)
                    .putExtra(HmsMessageService.EXTRA_TOKEN, token));
        }
    }
}
