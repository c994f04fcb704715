/*
 * Title-less Activity that receives a notification tap with its payload in the "data" extra and
 * forwards it to NotificationHandler as an HMS push; an empty payload just closes it.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.wellara.luban.comm.push.handler.notification.NotificationHandler;

public class HuaWeiPushDispatcher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        /**
         * 关闭页面后交给通知处理器处理点击数据
         */
        Handler mHandler = new Handler();
        // Posting runs this after onCreate returns, on the main thread's looper; finish() comes
        // first, and the activity is still passed as the context.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                finish();
                NotificationHandler.handle(HuaWeiPushDispatcher.this,HuaWeiPushPlugin.PUSH_TYPE_HMS, data);
            }
        });

    }
}
