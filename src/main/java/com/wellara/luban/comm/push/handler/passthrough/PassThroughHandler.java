/*
 * Handles pass-through push messages. It parses each one as JSON and drops any that have no taskid
 * or a taskid it has already seen. Otherwise it logs a tracking event and then posts delivery to
 * every listener from LuBanComm on the main thread.
 */
package com.wellara.luban.comm.push.handler.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.push.PushListener;
import com.wellara.luban.comm.push.track.PushTrackers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PassThroughHandler {
    private static final String TAG = "PassThroughHandler";

    /**
     * Records each distinct taskid handled so far. Nothing here removes entries, so a repeated
     * taskid is ignored for the life of the process.
     */
    private static final Set<String> sTASK = Collections.synchronizedSet(new HashSet<>());
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whatever thread
     * handle was called on.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void handle(Context context, int channelType, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        Log.d(TAG, String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, msg));

        try {
            final JSONObject jsonObject = new JSONObject(msg);
            String taskId = jsonObject.optString("taskid");
            if (TextUtils.isEmpty(taskId)) {
                Log.e(TAG, "收到透传消息, task is empty");
                return;
            }

            if (sTASK.contains(taskId)) {
                Log.e(TAG, "收到重复的透传消息~:" + taskId);
                return;
            }
            sTASK.add(taskId);

            PushTrackers.sendPushLog(context, channelType2from(channelType), jsonObject);
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener list is read when the posted task runs, not when the message
                    // arrived, so listeners added in between still receive it.
                    List<PushListener> listeners = LuBanComm.getInstance().getPushListeners();
                    for (PushListener listener : listeners) {
                        listener.onReceive(context, channelType, jsonObject);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "收到透传消息解析失败~ " + Log.getStackTraceString(e));
        }
    }

    /**
     * Renders the channel type as a decimal string, for example 3 becomes "3".
     */
    private static String channelType2from(int channelType) {
        return String.valueOf(channelType);
    }
}
