/*
 * Receives channel lifecycle and user events from the status dispatcher. Every method has an empty
 * default, so an implementer overrides only the events it handles.
 */
package com.wellara.luban.comm.conn.channel.status;

import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelOpenEvent;

public interface InKeChannelStatusObserver {

    /**
     * Result codes that observers can compare against; zero is the no-error value.
     */
    int NO_ERROR = 0;
    int UNKNOWN_EXCEPTION = -1;
    int CONNECTION_EXCEPTION = 1000;

    default void onUserEvent(Object event) {

    }

    default void onChannelOpen(InKeChannelOpenEvent event) {

    }

    default void onChannelClose(InKeChannelCloseEvent event) {

    }

    default void onChannelBroken(InKeChannelBrokenEvent brokenEvent) {

    }

}
