/*
 * Passes each received message to every registered receiver. Receivers live in a copy-on-write
 * set, so they can be added or removed during a dispatch, and the same receiver is stored only
 * once.
 */
package com.wellara.luban.comm.conn.channel.msg.dispatch;

import com.wellara.luban.comm.conn.channel.msg.receive.InKeChannelMsgReceiver;

import java.util.concurrent.CopyOnWriteArraySet;

public class InKeChannelMsgDispatcher<T> {

    private final CopyOnWriteArraySet<InKeChannelMsgReceiver<T>> mReceivers = new CopyOnWriteArraySet<>();

    public void addReceiver(InKeChannelMsgReceiver<T> receiver) {
        this.mReceivers.add(receiver);
    }

    public void removeReceiver(InKeChannelMsgReceiver<T> receiver) {
        this.mReceivers.remove(receiver);
    }

    public void clearReceivers() {
        this.mReceivers.clear();
    }

    public void dispatch(T msg) {
        // The loop walks a snapshot taken when it starts, and a receiver that throws stops
        // delivery to the receivers after it.
        for (InKeChannelMsgReceiver<T> receiver : mReceivers) {
            if (receiver == null) {
                continue;
            }

            receiver.onReceive(msg);
        }
    }
}
