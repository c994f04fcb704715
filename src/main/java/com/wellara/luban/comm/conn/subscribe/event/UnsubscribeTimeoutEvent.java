/*
 * A TimeoutEvent fixed to code 3 that carries a cost, a type and a socket address; apart from the
 * code and the class name, it matches SubscribeTimeoutEvent.
 */
package com.wellara.luban.comm.conn.subscribe.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;

public class UnsubscribeTimeoutEvent extends TimeoutEvent {

    public UnsubscribeTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        super(3, cost, type, address);
    }

    @Override
    public String toString() {
        return "UnsubscribeTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
