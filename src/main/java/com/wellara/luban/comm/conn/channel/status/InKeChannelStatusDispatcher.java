/*
 * Sends channel open, close and broken events, plus free-form user events, to registered status
 * observers. Observers sit in a copy-on-write set, so registration can change while an event is
 * being delivered, and each observer is held only once. Each dispatch method calls the matching
 * observer method in set order and skips null entries.
 */
package com.wellara.luban.comm.conn.channel.status;

import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelOpenEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class InKeChannelStatusDispatcher {

    /**
     * Protected, so subclasses can also reach the set; each dispatch loop reads a snapshot taken
     * when it starts.
     */
    protected final CopyOnWriteArraySet<InKeChannelStatusObserver> mReceivers = new CopyOnWriteArraySet<>();


    public void addObserver(InKeChannelStatusObserver connStateObserver) {
        this.mReceivers.add(connStateObserver);
    }

    public void removeObserver(InKeChannelStatusObserver connStateObserver) {
        this.mReceivers.remove(connStateObserver);
    }

    public void clearObservers() {
        this.mReceivers.clear();
    }

    /**
     * Observers receive the event as a plain Object and must check its type themselves.
     */
    public void dispatchUserEvent(Object event) {
        // An observer that throws stops this loop, so the observers after it miss the event; the
        // same holds for every dispatch method below.
        for (InKeChannelStatusObserver receiver : mReceivers) {
            if (receiver == null) {
                continue;
            }

            receiver.onUserEvent(event);
        }
    }

    public void dispatchChannelOpenEvent(InKeChannelOpenEvent event) {
        for (InKeChannelStatusObserver receiver : mReceivers) {
            if (receiver == null) {
                continue;
            }

            receiver.onChannelOpen(event);
        }
    }

    public void dispatchChannelCloseEvent(InKeChannelCloseEvent event) {
        for (InKeChannelStatusObserver receiver : mReceivers) {
            if (receiver == null) {
                continue;
            }

            receiver.onChannelClose(event);
        }
    }

    public void dispatchChannelBrokenEvent(InKeChannelBrokenEvent event) {
        for (InKeChannelStatusObserver receiver : mReceivers) {
            if (receiver == null) {
                continue;
            }

            receiver.onChannelBroken(event);
        }
    }
}
