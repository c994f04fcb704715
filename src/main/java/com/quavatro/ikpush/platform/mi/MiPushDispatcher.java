/*
 * A title-less activity started by MiMessageReceiver when a notification is tapped. It reads the
 * "data" extra and finishes immediately if it is empty; otherwise it hands the data to
 * NotificationHandler as push type 3.
 */
package com.quavatro.ikpush.platform.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class MiPushDispatcher extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)) {
            this.finish();
            return;
        }

        // Posting to the main thread's queue defers the finish and the handling until after
        // onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                MiPushDispatcher.this.finish();
                NotificationHandler.handle(MiPushDispatcher.this, MiPushLoader.PUSH_TYPE_MI_PUSH, data);
            }
        });
    }
}
