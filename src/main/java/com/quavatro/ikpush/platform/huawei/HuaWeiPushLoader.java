/*
 * Huawei version of the PushLoader lifecycle. init enables HMS auto-init so that tokens reach
 * HuaWeiMessageService.onNewToken. register stores the uid in sUId and registers at once if a
 * token is already cached; if not, the service registers when the token arrives. unRegister clears
 * sUId only when the uid matches.
 */
package com.quavatro.ikpush.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;

/**
 * 华为Push的加载逻辑
 */
public class HuaWeiPushLoader extends PushLoader {

    public static final String TAG = "HuaWeiPushLoader";
    public static final int PUSH_TYPE_HMS = 8;
    /**
     * Zero means no user; HuaWeiMessageService registers only when this is greater than zero.
     */
    public static int sUId;


    @Override
    public void init(Context context) {
        PushLog.i(TAG, "init");
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void register(Context context, int uid) {
        sUId = uid;
        PushLog.i(TAG, "register sTOKEN:" + HuaWeiMessageService.sTOKEN);
        // The token is empty until onNewToken has run at least once in this process.
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_HMS, HuaWeiMessageService.sTOKEN);
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        PushLog.i(TAG, "registerByDeviceId sTOKEN:" + HuaWeiMessageService.sTOKEN);
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HMS, HuaWeiMessageService.sTOKEN);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // Example: after register(ctx, 42), unRegister(ctx, 7) leaves sUId at 42, and
        // unRegister(ctx, 42) resets it to 0.
        if (sUId == uid) sUId = 0;
    }


    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no device-id registration is undone here.
        PushLog.i(TAG, "unRegisterByDeviceId");
    }
}
