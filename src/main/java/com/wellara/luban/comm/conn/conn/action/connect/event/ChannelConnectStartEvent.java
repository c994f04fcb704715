/*
 * Mutable event holding a channel type and the list of socket addresses given to a connect
 * attempt.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.List;

public class ChannelConnectStartEvent {

    public String channelType;

    public List<ConnSocketAddress> addresses;
}
