/*
 * Receives JPush callbacks for custom messages, notification taps and registration IDs. For a
 * custom message it sends the body when it is valid JSON and otherwise the extra field, as channel
 * 2, to PassThroughHandler. A tapped notification's notificationExtras go to NotificationHandler.
 * onRegister works like HuaWeiMessageService.onNewToken but reads the uid from JPushLoader.sUID,
 * and it registers by device id when PushFacade enables that.
 */
package com.quavatro.ikpush.platform.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.log.PushLog;
import com.quavatro.ikpush.register.RegisterHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息接收器
 */
public class JPushMessageReceiver2 extends JPushMessageReceiver {

    public static final String TAG = "JPushMessageReceiver2";

    /**
     * Returns false for null, empty or unparsable text. "hello" gives false and "{}" gives true;
     * "[1]" also gives false, because only a JSON object is accepted.
     */
    public static boolean isValidJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // 校验为json格式
            new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // 透传消息
        super.onMessage(context, customMessage);
        String data;
        // The extra is used without being checked, so it reaches the handler whatever it holds.
        if (isValidJson(customMessage.message)) {
            data = customMessage.message;
        } else {
            data = customMessage.extra;
        }

        PassThroughHandler.handle(context, JPushLoader.PUSH_TYPE_JPUSH, data);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // 通知消息
        // 通知点击透传参数：notificationExtras
        PushLog.i(TAG, "onNotifyMessageOpened notificationMessage:" + notificationMessage);
        super.onNotifyMessageOpened(context, notificationMessage);
        // A tap without extras makes no NotificationHandler call, so listeners never see it.
        if (notificationMessage != null && !TextUtils.isEmpty(notificationMessage.notificationExtras)) {
            NotificationHandler.handle(context, JPushLoader.PUSH_TYPE_JPUSH, notificationMessage.notificationExtras);
        } else {
            super.onNotifyMessageOpened(context, notificationMessage);
        }
    }

    @Override
    public void onRegister(Context context, String token) {
        // 设置token
        PushLog.i(TAG, "onRegister token:" + token);
        if (TextUtils.isEmpty(token)) return;
        PushLog.i(TAG, "onRegister uid:" + JPushLoader.sUID);
        // sUID comes from JPushLoader.register; if it is zero because no user is set or unRegister
        // has cleared it, only the device-id path below can register.
        if (JPushLoader.sUID > 0) {
            RegisterHelper.register(context, JPushLoader.sUID, JPushLoader.PUSH_TYPE_JPUSH, token);
        }
        // Checked separately, so one token can lead to both user and device-id registration.
        if (PushFacade.getInstance().isUseRegisterByDeviceId()) {
            RegisterHelper.registerByDeviceId(context, JPushLoader.PUSH_TYPE_JPUSH, token);
        }
    }
}
