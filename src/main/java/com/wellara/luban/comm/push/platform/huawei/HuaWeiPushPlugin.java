/*
 * Adapts HMS push to VendorPushPlugin. init only enables HMS auto-init, after which tokens arrive
 * in HuaWeiMessageService. The user id is kept in the static sUId, so whichever comes second,
 * register or token arrival, performs the user registration. Device-id registration here depends
 * on sTOKEN already being present.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;

public class HuaWeiPushPlugin implements VendorPushPlugin {

    private static final String TAG = "HuaWeiPushPlugin";

    /**
     * Type code passed with every registration and handler call in this package to mark HMS as the
     * source.
     */
    public static final int PUSH_TYPE_HMS = 8;
    //用户ID，在hms没有初始化时，可以有值
    protected static long sUId = 0;

    @Override
    public void init(Context context) {
        PushLog.i(TAG, "init");
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void register(Context context, long uid) {
        sUId = uid;
        PushLog.i(TAG, "register sTOKEN:" + HuaWeiMessageService.sTOKEN);

        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.register(context, sUId, PUSH_TYPE_HMS, HuaWeiMessageService.sTOKEN);
        }
    }

    @Override
    public void unRegister(Context context, long uid) {
        PushLog.i(TAG, "unRegister uid:" + uid);
        // Only a matching uid clears sUId; for example, unRegister(42) while sUId is 7 leaves 7 in
        // place, and nothing else is done either way.
        if (sUId == uid) {
            sUId = 0;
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
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no device-id registration is undone here.
        PushLog.i(TAG, "unRegisterByDeviceId");
    }

    @Override
    public String name() {
        return TAG;
    }

}
