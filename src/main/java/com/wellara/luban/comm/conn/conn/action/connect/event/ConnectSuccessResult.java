/*
 * Immutable record of one successful connect to an address, holding its type, elapsed cost and a
 * wall-clock stamp; toString prints all four fields for logging.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectSuccessResult {

    public final String type;

    public final ConnSocketAddress address;

    public final long cost;

    public final long successTime;

    public ConnectSuccessResult(String type, ConnSocketAddress address, long cost) {
        this.type = type;
        this.address = address;
        this.cost = cost;
        // The success time is the construction time of this record, not a value supplied by the
        // caller.
        this.successTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectSuccess( " +
                "type='" + type + '\'' +
                ", address=" + address +
                ", cost=" + cost +
                ", successTime=" + successTime +
                " )";
    }
}
