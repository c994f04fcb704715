/*
 * One subscription: a type and a subtype filter, where * matches anything, plus the listener to
 * call. deliver matches the event against the type and each ms entry's tp against the subtype.
 */
package app.msg;

import android.text.TextUtils;
import android.util.Log;

import net.calnovan.ConnLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSubscriber {

    public String msgType;
    public String msgSubType;
    public ImMessageListener listener;

    public MsgSubscriber(String tag, String subTag, ImMessageListener listener) {
        this.msgType = tag;
        this.msgSubType = subTag;
        this.listener = listener;
    }

    public final boolean matchesFilter(String event, String tp) {
        return (TextUtils.equals(msgType, "*") || TextUtils.equals(msgType, event))
                && (TextUtils.equals(msgSubType, "*") || TextUtils.equals(msgSubType, tp));
    }

    public void deliver(String event, JSONArray ms, JSONObject msg) {
        // With no entries the subtype is tested against the empty string, so only a subscriber
        // with * or an empty subtype receives the whole message.
        if (ms == null || ms.length() < 1) {
            // 没有消息只派发之
            if (matchesFilter(event, "")) {
                listener.onNewMsg(msg);
            }
        } else {
            // 有消息，则逐条消息派发
            for (int i = 0, size = ms.length(); i < size; i++) {
                JSONObject mss = ms.optJSONObject(i);
                if (mss == null) {
                    continue;
                }
                String tp = mss.optString("tp");
                if (matchesFilter(event, tp)) {
                    // Each matching entry is delivered on its own. ms in msg is replaced by a
                    // one-element array before the call, so the listener gets the same object once
                    // per match.
                    JSONArray array = new JSONArray();
                    array.put(mss);
                    try {
                        msg.put("ms", array);
                    } catch (JSONException e) {
                        ConnLogger.debug("MsgDispatcher", "更新ms失败 -> " + Log.getStackTraceString(e));
                    }
                    listener.onNewMsg(msg);
                }
            }
        }
    }
}
