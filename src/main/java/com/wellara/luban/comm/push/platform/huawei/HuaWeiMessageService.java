/*
 * Receives HMS push callbacks. A new token is kept in the static sTOKEN, which HuaWeiPushPlugin
 * reads later. The token is registered right away for the user id the plugin stored and, when
 * PushFacade enables it, for the device id as well. Data messages are handed as raw strings to
 * PassThroughHandler.
 */
package com.wellara.luban.comm.push.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.handler.passthrough.PassThroughHandler;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.register.RegisterHelper;

public class HuaWeiMessageService extends HmsMessageService {

    private static final String TAG = "HuaWeiMessageService";
    /**
     * Latest non-empty token, starting as null and shared with the plugin in the same package.
     */
    protected static String sTOKEN;


    /**
     * 收到新令牌时回调：保存令牌，并按用户ID或设备ID注册
     */

    @Override
    public void onNewToken(String token) {
        PushLog.i(TAG, "onNewToken token:"+token);
        PushLog.i(TAG, "onNewToken sUId:"+HuaWeiPushPlugin.sUId);
        if (TextUtils.isEmpty(token)) return;
        sTOKEN  = token;
        // While sUId is still 0, user registration waits until HuaWeiPushPlugin.register runs and
        // finds this stored token.
        if (HuaWeiPushPlugin.sUId > 0) {
            RegisterHelper.register(getApplicationContext(), HuaWeiPushPlugin.sUId, HuaWeiPushPlugin.PUSH_TYPE_HMS, token);
        }
        if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
            RegisterHelper.registerByDeviceId(getApplicationContext(), HuaWeiPushPlugin.PUSH_TYPE_HMS, token);
        }

    }

    /**
     * 接收透传消息，交给透传处理器
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushLog.i(TAG, "onMessageReceived remoteMessage:"+remoteMessage);

        String strMsg = remoteMessage.getData();
        // Messages without a data payload are dropped.
        if (TextUtils.isEmpty(strMsg)) {
            return;
        }
        PassThroughHandler.handle(getApplicationContext(), HuaWeiPushPlugin.PUSH_TYPE_HMS,strMsg);
    }

}
