/*
 * Hands each incoming packet to the registered receivers on one background thread. dispatchMsg
 * only queues a task, and the single-thread executor runs queued tasks one at a time in submission
 * order, so receivers see packets in the order they were dispatched.
 */
package com.wellara.luban.comm.conn.conn.msg;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnMsgDispatcher {
    private final CopyOnWriteArraySet<ConnMsgReceiver> mReceivers;
    /**
     * One worker thread, so a slow receiver delays every later packet.
     */
    private final ExecutorService mExecutor;

    public ConnMsgDispatcher() {
        mReceivers = new CopyOnWriteArraySet<>();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    public void addReceiver(ConnMsgReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void removeReceiver(ConnMsgReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * Returns at once; the receivers are called later on the executor thread, not on the caller's
     * thread.
     */
    public void dispatchMsg(InKeConnPacket packet) {
        mExecutor.submit(() -> ConnUtils.foreach(mReceivers, receiver -> receiver.onReceiveMsg(packet)));
    }

    public void clearReceivers() {
        mReceivers.clear();
    }


}
