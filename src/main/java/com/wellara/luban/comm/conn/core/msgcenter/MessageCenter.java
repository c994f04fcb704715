/*
 * Receives connection packets and hands their decoded JSON to every registered observer on a
 * background executor. onReceiveMsg only queues the work, so observers run on executor threads,
 * not on the caller's thread. The copy-on-write list lets observers be added or removed while a
 * dispatch is iterating.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class MessageCenter implements ConnMsgReceiver {
    private final List<MsgObserver> dispatcherList = new CopyOnWriteArrayList<>();
    private ExecutorService mExecutor;

    public void addMsgObserver(MsgObserver msgObserver) {
        dispatcherList.add(msgObserver);
    }

    /**
     * Matches by reference, not equals; the loop runs over a snapshot, so an observer added more
     * than once is removed once per occurrence.
     */
    public void removeMsgObserver(MsgObserver msgObserver) {
        for (MsgObserver observer : dispatcherList) {
            if (observer == msgObserver) {
                dispatcherList.remove(observer);
            }
        }
    }

    @Override
    public void onReceiveMsg(InKeConnPacket packet) {
        getExecutor().submit(() ->publishNewMsg(packet));
    }

    /**
     * The first call fetches the executor from the configuration and caches it in mExecutor; later
     * calls reuse the cached one.
     */
    private ExecutorService getExecutor() {
        ExecutorService result = mExecutor;
        if (result == null) {
            mExecutor = result = ConfigurationManager.getConfig().executorService();
        }
        return result;
    }

    @SuppressWarnings("WeakerAccess")
    public final void publishNewMsg(InKeConnPacket packet) {
        ConnUtils.parseBusBufJson(packet.getBodyJson(), (JSONObject object) -> dispatcherMsg(object));
    }

    private void dispatcherMsg(JSONObject object) {
        for (MsgObserver dispatcher : dispatcherList) {
            dispatcher.onNewMsg(object);
        }
    }
}
