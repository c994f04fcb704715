// Stand-in for Huawei HMS Push (not served): the app's messaging service; a start from HMS Core carries a new token
// or a data message.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_DATA = "message_data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && intent.hasExtra(EXTRA_DATA)) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_DATA)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
