/*
 * Timeout event for a handshake, built on TimeoutEvent with 0 as its first argument plus the given
 * timeout, type and address. toString prints the inherited code, cost, type and address.
 */
package com.wellara.luban.comm.conn.conn.channel.action.handshake.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;

public class HandshakeTimeoutEvent extends TimeoutEvent {

    public HandshakeTimeoutEvent(long timeoutInMills, String type, ConnSocketAddress address) {
        super(0, timeoutInMills, type, address);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HandshakeTimeoutEvent{");
        sb.append("code=").append(code);
        sb.append(", cost=").append(cost);
        sb.append(", type='").append(type).append('\'');
        sb.append(", address=").append(address);
        sb.append('}');
        return sb.toString();
    }

}
