/*
 * Activity started with a "data" extra when an HMS notification is tapped. It finishes at once if
 * the extra is missing. Otherwise it posts to its thread's looper, then finishes and passes the
 * data to NotificationHandler as channel 8.
 */
package com.quavatro.ikpush.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

/**
 * 华为推送分发统计
 */
public class HuaWeiPushDispatcher extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before any content is set on the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        // The Handler is bound to the current looper, so the work runs only after onCreate has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
                NotificationHandler.handle(HuaWeiPushDispatcher.this, HuaWeiPushLoader.PUSH_TYPE_HMS, data);
            }
        });
    }
}
