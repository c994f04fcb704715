package com.wellara.luban.comm.push;

import android.content.Context;

import org.json.JSONObject;

public interface PushListener {

    /**
     * 透传消息回调
     * @param context 上下文
     * @param deviceType 设备类型 {@link com.wellara.luban.comm.protocol.PushType}
     * @param msg 消息内容
     */
    void onReceive(Context context, int deviceType, JSONObject msg);

    /**
     * 通知消息回调
     *
     * @param context    上下文
     * @param deviceType 设备类型{@link com.wellara.luban.comm.protocol.PushType}
     * @param msg        消息内容
     */
    void onNotification(Context context, int deviceType, String msg);

    /**
     * 是否需要分发该通知消息
     *
     * @param context    上下文
     * @param deviceType 设备类型{@link com.wellara.luban.comm.protocol.PushType}
     * @param msg        消息内容
     * @return true表示分发到{@link com.wellara.luban.comm.push.PushListener#onNotification}
     */
    default boolean dispatchNotificationMsg(Context context, int deviceType, JSONObject msg) {
        return true;
    }
}
