/*
 * Activity that reads a vivo push payload from the "data" extra of its launching intent, closes
 * itself, and hands the payload to NotificationHandler with the vivo push type.
 */
package com.wellara.luban.comm.push.platform.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.wellara.luban.comm.push.handler.notification.NotificationHandler;
import com.wellara.luban.comm.push.log.PushLog;

public class VIVOPushDispatcher extends Activity {
    private static final String TAG = "VIVOPushDispatcher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // The message id defaults to 0 when absent and is only logged.
        final long messageId = intent.getLongExtra("vivo_push_messageId", 0);
        final String data = intent.getStringExtra("data");
        PushLog.i(TAG,"onCreate messageId:" + messageId);
        PushLog.i(TAG,"onCreate data:" + data);
        // Without a payload there is nothing to dispatch, so the activity closes at once.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }

        // The dispatch is posted to the current thread's looper rather than run inside onCreate,
        // so it happens after onCreate returns; finish runs first, so this screen is already
        // closing when the handler acts on the payload.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
                NotificationHandler.handle(VIVOPushDispatcher.this, VivoPushPlugin.PUSH_TYPE_VIVO, data);
            }
        });
    }
}
