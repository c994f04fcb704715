/*
 * Timeout event that HeartBeat dispatches when a heartbeat gets no reply. It carries the elapsed
 * cost, the channel type and the address, and always passes the fixed code 4 to TimeoutEvent.
 */
package com.wellara.luban.comm.conn.conn.channel.action.heartbeat.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;

public class HeartbeatTimeoutEvent extends TimeoutEvent {

    public HeartbeatTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        super(4, cost, type, address);
    }

    @Override
    public String toString() {
        return "HeartbeatTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
