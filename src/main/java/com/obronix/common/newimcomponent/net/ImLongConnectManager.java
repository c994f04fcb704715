/*
 * Relays downstream messages from the LuBanComm long connection to IM listeners through one shared
 * singleton. connect() attaches a single MsgObserver and disconnect() detaches it, while
 * registerListener and unRegisterListener maintain the listener list. Each payload is split into
 * its "ms" entries, and the tp and bd of each entry go to every registered listener in turn.
 * Listeners receive nothing unless the observer is attached.
 */
package com.obronix.common.newimcomponent.net;

import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImLongConnectManager {

    /**
     * The same observer instance is kept so that removeMsgListener receives the exact object that
     * was added.
     */
    private LongConnectionListener longConnectionListener = new LongConnectionListener();
    /**
     * Records whether the observer is attached, so repeated connect() or disconnect() calls change
     * nothing.
     */
    private boolean hasRegister = false;
    /**
     * The copy-on-write list lets listeners be added or removed while dispatchEvent iterates, and
     * each loop sees the list as it was when the loop began.
     */
    private List<ImLongConnectionListener> msgListeners = new CopyOnWriteArrayList<>();

    private static class Holder {
        private static final ImLongConnectManager INSTANCE = new ImLongConnectManager();
    }


    public static ImLongConnectManager getInstance() {
        return Holder.INSTANCE;
    }

    private ImLongConnectManager() {
    }

    public void connect() {
        if (!hasRegister) {
            LuBanComm.getInstance().addMsgListener(longConnectionListener);
            hasRegister = true;
        }
    }

    public void disconnect() {
        if (hasRegister) {
            LuBanComm.getInstance().removeMsgListener(longConnectionListener);
            hasRegister = false;
        }
    }


    public void registerListener(ImLongConnectionListener imLongConnectionListener) {
        // The contains check uses equals, so registering the same listener twice still gives one
        // callback per message.
        if (!msgListeners.contains(imLongConnectionListener)) {
            msgListeners.add(imLongConnectionListener);
        }
    }

    public void unRegisterListener(ImLongConnectionListener imLongConnectionListener) {
        msgListeners.remove(imLongConnectionListener);
    }


    private void dispatchEvent(String tp, JSONObject bd) {
        Log.d("ImLongConnection", "IM 收到的下行消息： tp：" + tp + "    bd: " + (bd != null ? bd.toString() : "null") + "   时间：" + System.currentTimeMillis());

        for (ImLongConnectionListener ml : msgListeners) {
            ml.onNewMsg(tp, bd);
        }
    }

    private class LongConnectionListener implements MsgObserver {
        @Override
        public void onNewMsg(JSONObject jsonObject) {
            if (jsonObject != null) {
                IKLog.i("NWIMSDK", "ImLongConnectManager 收到的下行, 数据：" + jsonObject.toString());
                JSONArray msArray = jsonObject.optJSONArray("ms");
                if (msArray == null) return;

                // Entries that are not JSON objects are skipped. For example, ms
                // [{"tp":"a","bd":{}}, 5] produces exactly one dispatch.
                for (int i = 0; i < msArray.length(); i++) {
                    JSONObject msg = msArray.optJSONObject(i);
                    if (msg == null)
                        continue;
                    String tp = msg.optString("tp");
                    // bd is null when it is absent or is not an object, and listeners receive that
                    // null.
                    JSONObject bd = msg.optJSONObject("bd");
                    if (tp != null) {
                        dispatchEvent(tp, bd);
                    }
                }
            } else {
                IKLog.i("NWIMSDK", "ImLongConnectManager 收到的下行, 数据为空");
            }
        }
    }


}
