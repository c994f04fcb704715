/*
 * A TimeoutEvent built with code 2, a cost, a type and a socket address; toString prints all four
 * inherited fields.
 */
package com.wellara.luban.comm.conn.subscribe.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;

public class SubscribeTimeoutEvent extends TimeoutEvent {
    public SubscribeTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        // Code 2 is fixed here, whereas UnsubscribeTimeoutEvent passes 3, so the code tells the
        // two apart.
        super(2, cost, type, address);
    }

    @Override
    public String toString() {
        return "SubscribeTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
