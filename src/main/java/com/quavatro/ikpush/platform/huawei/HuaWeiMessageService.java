/*
 * HMS service that receives data messages and token updates. A non-empty data string is forwarded
 * to PassThroughHandler as channel 8. A new token is cached in sTOKEN, which HuaWeiPushLoader
 * reads when register is called later. Registration by user id happens here only if a uid is
 * already set, and registration by device id only when PushFacade enables it.
 */
package com.quavatro.ikpush.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.register.RegisterHelper;

/**
 * 华为消息服务
 */
public class HuaWeiMessageService extends HmsMessageService {

    public static final String TAG = "HuaWeiMessageService";
    /**
     * Shared with HuaWeiPushLoader and written only by onNewToken.
     */
    public static String sTOKEN;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 消息到达事件
        PushLog.i(TAG, "onMessageReceived remoteMessage:" + remoteMessage);
        String data = remoteMessage.getData();
        if (TextUtils.isEmpty(data)) return;
        PassThroughHandler.handle(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HMS, data);
    }

    @Override
    public void onNewToken(String token) {
        // 当token变化时会调用到这个方法
        PushLog.i(TAG, "onNewToken token:" + token);
        PushLog.i(TAG, "onNewToken sUId:" + HuaWeiPushLoader.sUId);
        if (TextUtils.isEmpty(token)) return;
        sTOKEN = token;
        // This covers the token arriving after register: the loader stored sUId earlier, so the
        // user is registered now. If register comes later, the loader uses the cached sTOKEN
        // instead.
        if (HuaWeiPushLoader.sUId > 0)
            RegisterHelper.register(getApplicationContext(), HuaWeiPushLoader.sUId, HuaWeiPushLoader.PUSH_TYPE_HMS, token);
        // Checked separately from the uid, so one token can lead to both registrations.
        if (PushFacade.getInstance().isUseRegisterByDeviceId())
            RegisterHelper.registerByDeviceId(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HMS, token);
    }
}
