package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

public interface PushListener {

    /**
     * 处理推送（自定义消息）的监听函数
     *
     * @param context     {@link Context}
     * @param channelType 具体请参考 platform
     * @param msg         具体参考 data
     */
    void onReceive(Context context, int channelType, JSONObject msg);

    /**
     * 返回是否处理通知消息
     *
     * @param context     {@link Context}
     * @param channelType 具体请参考 platform
     * @param msg         具体参考 data
     * @return true：处理通知消息 / false：不处理
     */
    boolean dispatchNotificationMsg(Context context, int channelType, JSONObject msg);

    /**
     * 处理推送（通知消息）的监听函数
     *
     * @param context     {@link Context}
     * @param channelType 具体请参考 platform
     * @param link        服务端Link地址
     */
    void onNotification(Context context, int channelType, String link);
}
