/*
 * Plain mutable carrier for an opened channel: transport type, address and setup cost.
 */
package com.wellara.luban.comm.conn.channel.status.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class InKeChannelOpenEvent {


    public String type;

    public ConnSocketAddress address;

    //连接建立花费时间
    public long cost;
}
