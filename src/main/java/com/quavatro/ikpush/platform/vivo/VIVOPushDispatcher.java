/*
 * A title-less activity for tapped notifications of push type 10. It logs the message id and the
 * "data" extra, and finishes at once when data is empty. Otherwise it posts a task that finishes
 * the activity and passes the data to NotificationHandler after onCreate returns.
 */
package com.quavatro.ikpush.platform.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.log.PushLog;

public class VIVOPushDispatcher extends Activity {
    public static final String TAG = "VIVOPushDispatcher";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        // The message id is 0 when the extra is absent. It is only logged and never used for
        // handling.
        final long messageId = intent.getLongExtra("vivo_push_messageId", 0);
        final String data = intent.getStringExtra("data");

        PushLog.i(TAG, "onCreate messageId:" + messageId);
        PushLog.i(TAG, "onCreate data:" + data);

        if (TextUtils.isEmpty(data)) {
            this.finish();
            return;
        }

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                VIVOPushDispatcher.this.finish();
                NotificationHandler.handle(VIVOPushDispatcher.this, VIVOPushLoader.PUSH_TYPE_VIVO, data);
            }
        });
    }
}
