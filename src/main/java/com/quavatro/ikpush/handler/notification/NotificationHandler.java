/*
 * Turns the payload of a tapped notification into a JSON object, reports the click, and then
 * offers the object to every registered push listener. getPushMsgJson returns null when the JSON
 * is malformed, and handle then stops after the error has been logged. A listener that accepts the
 * message through dispatchNotificationMsg receives its "link" field through onNotification.
 * channelType2From turns the channel number into the source string that goes with the click
 * report.
 */
package com.quavatro.ikpush.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.track.PushTrackers;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知处理中心：1.点击上报， 2.消息打开
 */
public class NotificationHandler {

    public static final String TAG = "NotificationHandler";

    public static JSONObject getPushMsgJson(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            Log.e(TAG, "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            return null;
        }
    }

    public static void handle(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.d(TAG, String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", channelType, msg));
        JSONObject jsonObject = getPushMsgJson(msg);
        if (jsonObject == null) {
            return;
        }

        // The click is reported before any listener is asked, so it is logged even when no
        // listener accepts the message.
        PushTrackers.sendNotifyPushClickLog(jsonObject, channelType2From(channelType));

        // Listeners are not exclusive: each one that returns true gets the link, so two accepting
        // listeners would both handle it.
        for (PushListener pushListener : PushFacade.getInstance().getPushListeners()) {
            if (pushListener.dispatchNotificationMsg(context, channelType, jsonObject)) {
                // optString returns an empty string when the key is absent, so a missing link and
                // an empty link take the same error branch.
                String link = jsonObject.optString("link");
                if (TextUtils.isEmpty(link)) {
                    Log.e(TAG, "收到通知类型消息 link is Empty");
                } else {
                    pushListener.onNotification(context, channelType, link);
                }
            }
        }
    }


    /**
     * 将推送通道类型转换为上报用的来源标识
     */
    public static String channelType2From(int channelType) {
        // Worked cases: HuaWeiPushLoader's type 8 gives "2", JPushLoader's type 2 is not listed
        // and gives "0", and InKe's type 1 also gives "0".
        switch (channelType) {
            case 8:
                return "2";
            case 3:
                return "1";
            case 9:
                return "4";
            case 10:
                return "5";
            default:
                return "0";
        }
    }
}
