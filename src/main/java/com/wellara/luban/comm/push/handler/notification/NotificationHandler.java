/*
 * Handles a notification message string by parsing it as JSON and logging a click-tracking event.
 * It then offers the object to each push listener from PushFacade, and a listener that accepts it
 * receives the message's link. Empty or unparsable input is dropped before any tracking or
 * dispatch.
 */
package com.wellara.luban.comm.push.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.PushListener;
import com.wellara.luban.comm.push.track.PushTrackers;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {
    private static final String TAG = "NotificationHandler";

    public static void handle(Context context, int deviceType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", deviceType, msg));
        JSONObject jsonObject = toJsonObject(msg);
        if (jsonObject == null) {
            return;
        }

        // Tracking runs before any listener is asked, so it is sent once per parsed message even
        // if no listener accepts it.
        PushTrackers.sendNotifyPushClickLog(context, jsonObject, String.valueOf(deviceType));

        List<PushListener> listeners = PushFacade.getInstance().getPushListeners();
        for (PushListener listener : listeners) {
            if (listener.dispatchNotificationMsg(context, deviceType, jsonObject)) {
                // The link is read only after a listener accepts the message. An empty link skips
                // just that listener, and the loop goes on to the others.
                String link = jsonObject.optString("link");
                if (TextUtils.isEmpty(link)) {
                    Log.e(TAG, "收到通知类型消息 link is Empty");
                    continue;
                }
                listener.onNotification(context, deviceType, link);
            }
        }
    }

    /**
     * Returns null on a parse failure, so handle can stop after logging.
     */
    private static JSONObject toJsonObject(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            Log.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            return null;
        }
    }
}
