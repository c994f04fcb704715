/*
 * Fans each decoded InkeProtocol read from the channel out to every registered
 * ChannelReadObserver. Adding the same observer twice has no effect, because the set ignores
 * duplicates.
 */
package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * chanel 的读消息调度器
 */
public final class ChannelReadDispatcher implements ChannelReadObserver {

    private final CopyOnWriteArraySet<ChannelReadObserver> mObservers =
            new CopyOnWriteArraySet<>();

    @Override
    public void onChannelRead(InkeProtocol msg) {
        // An observer that throws ends the loop, so the observers after it miss that message.
        for (ChannelReadObserver observer : mObservers) {
            if (observer != null) {
                observer.onChannelRead(msg);
            }
        }
    }

    public void addObserver(ChannelReadObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(ChannelReadObserver observer) {
        mObservers.remove(observer);
    }


}
