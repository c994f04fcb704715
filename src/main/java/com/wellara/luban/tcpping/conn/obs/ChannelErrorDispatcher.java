/*
 * Fans each channel exception out to every registered ChannelErrorObserver. Because it is one
 * itself, it can be passed wherever a single observer is expected.
 */
package com.wellara.luban.tcpping.conn.obs;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * chanel 的错误消息调度器
 */
public final class ChannelErrorDispatcher implements ChannelErrorObserver {

    private final CopyOnWriteArraySet<ChannelErrorObserver> mObservers =
            new CopyOnWriteArraySet<>();

    public void addObserver(ChannelErrorObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(ChannelErrorObserver observer) {
        mObservers.remove(observer);
    }


    @Override
    public void onExceptionCaught(Throwable cause) {
        // Iterates a snapshot, so observers may add or remove themselves during dispatch; a
        // registered null is skipped.
        for (ChannelErrorObserver observer : mObservers) {
            if (observer != null) {
                observer.onExceptionCaught(cause);
            }
        }
    }
}
