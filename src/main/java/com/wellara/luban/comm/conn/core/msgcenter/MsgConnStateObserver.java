/*
 * Filters decoded connection messages by event name and message type and delivers them on the
 * caller's thread, with no executor. registerMsgObserver wraps each observer in a MsgDispatcher
 * holding its filter, and each parsed JSON object is offered to every dispatcher in registration
 * order.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgConnStateObserver implements ConnStateObserver {
    private final List<MsgDispatcher> dispatcherList = new CopyOnWriteArrayList<>();

    public void registerMsgObserver(String ev, String msgType, MsgObserver msgObserver) {
        dispatcherList.add(new MsgDispatcher(ev, msgType, msgObserver));
    }

    /**
     * Compares by reference and removes every dispatcher wrapping this observer, whatever its ev
     * and type filters.
     */
    public void unregisterMsgObserver(MsgObserver msgObserver) {
        for (MsgDispatcher dispatcher : dispatcherList) {
            if (dispatcher.msgObserver == msgObserver) {
                dispatcherList.remove(dispatcher);
            }
        }
    }

    @Override
    public void onReceiveMsg(InKeConnPacket in) {
        publishNewMsg(in);
    }

    @SuppressWarnings("WeakerAccess")
    public final void publishNewMsg(InKeConnPacket in) {
        ConnUtils.parseBusBufJson(in.getBodyJson(), (JSONObject object) -> dispatcherMsg(object));
    }

    private void dispatcherMsg(JSONObject object) {
        String ev = getEv(object);
        // "ms" is read once here, before the loop, so each dispatcher receives the original array
        // even though dispatch replaces "ms" on the shared object.
        JSONArray ms = object.optJSONArray("ms");
        for (MsgDispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(ev, ms, object);
        }
    }

    /**
     * Returns "" when "b" is absent; optString also yields "" when "b" has no "ev", so both cases
     * reach dispatchers as an empty event.
     */
    private static String getEv(JSONObject object) {
        JSONObject b = object.optJSONObject("b");
        if (b == null) {
            return "";
        } else {
            return b.optString("ev");
        }
    }
}
