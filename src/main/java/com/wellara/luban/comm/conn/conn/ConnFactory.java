/*
 * Builds the Connection that ConnManager wraps, handing it the state, message and channel-status
 * listeners to register when it is created.
 */
package com.wellara.luban.comm.conn.conn;

import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;

import java.util.List;

public interface ConnFactory {

    Connection create(List<ConnStateObserver> connStateObservers,
                      List<ConnMsgReceiver> connMsgReceivers,
                      List<InKeConnChannelStatusObserver> connChannelStatusObservers);
}
