/*
 * Plain mutable carrier for a closed channel: transport type, address, code and message.
 */
package com.wellara.luban.comm.conn.channel.status.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class InKeChannelCloseEvent {


    public String type;

    public ConnSocketAddress address;

    public long code;

    public String msg;
}
