/*
 * A title-less activity for tapped notifications. It reads the "data" extra and finishes at once
 * when that is empty. Otherwise it posts a task that finishes the activity and passes the data to
 * NotificationHandler with OppoPushLoader.PUSH_TYPE_OPPO, after onCreate returns.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class OppoPushDispatcher0 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)) {
            this.finish();
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                OppoPushDispatcher0.this.finish();
                NotificationHandler.handle(OppoPushDispatcher0.this, OppoPushLoader.PUSH_TYPE_OPPO, data);
            }
        });
    }
}
