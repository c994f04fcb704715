/*
 * Signals that a login did not finish in time, reusing the TimeoutEvent fields for cost, channel
 * type and address.
 */
package com.wellara.luban.comm.conn.conn.channel.action.login.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;

public class LoginTimeoutEvent extends TimeoutEvent {
    public LoginTimeoutEvent(long cost, String type, ConnSocketAddress address) {
        // The code is fixed at 1 for every login timeout, and toString prints it as code.
        super(1, cost, type, address);
    }

    @Override
    public String toString() {
        return "LoginTimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", address=" + address +
                '}';
    }
}
