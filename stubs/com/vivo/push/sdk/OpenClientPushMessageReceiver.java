// Stand-in for vivo's push SDK (not served): the app's receiver; a broadcast from the push service carries the
// app's reg id.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
