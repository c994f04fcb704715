/*
 * Pairs one observer with an event filter and a type filter, where "*" matches anything. A message
 * whose "ms" array is missing or empty is treated as having type "". Otherwise the observer is
 * called once for each matching element, and each time it sees the object with "ms" narrowed to
 * that single element.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import android.text.TextUtils;
import android.util.Log;

import com.wellara.luban.comm.conn.core.util.ConnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDispatcher {

    private static final String TAG = "MsgDispatcher";
    public String ev;
    public String tp;
    public MsgObserver msgObserver;

    public MsgDispatcher(String ev, String msgType, MsgObserver msgObserver) {
        this.ev = ev;
        this.tp = msgType;
        this.msgObserver = msgObserver;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null filter matches only a null value.
     */
    private boolean accept(String ev, String tp) {
        return (TextUtils.equals(this.ev, "*") || TextUtils.equals(this.ev, ev))
                && (TextUtils.equals(this.tp, "*") || TextUtils.equals(this.tp, tp));
    }

    public void dispatch(String ev, JSONArray ms, JSONObject object) {
        // With no entries, only a dispatcher whose type filter is "*" or "" receives the object,
        // and it receives it unchanged.
        if (ms == null || ms.length() < 1) {
            if (accept(ev, "")) {
                //不做修改
                msgObserver.onNewMsg(object);
            }
        } else {
            int len = ms.length();
            for (int i = 0; i < len; i++) {
                JSONObject msgObject = ms.optJSONObject(i);
                // Example: types "a", "b", "a" with filter "a" call the observer twice, and the
                // object keeps the last matched element in "ms" afterwards.
                if (accept(ev, msgObject.optString("tp"))) {
                    JSONArray handlerMs = new JSONArray();
                    handlerMs.put(msgObject);
                    try {
                        //更新"ms"字段
                        object.put("ms", handlerMs);
                        } catch (JSONException e) {
                        ConnLog.w(TAG, "更新ms失败 -> " + Log.getStackTraceString(e));
                    }
                    msgObserver.onNewMsg(object);
                }
            }
        }
    }
}
