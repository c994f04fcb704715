/*
 * Immutable record of one failed connect to an address, holding its type, the Throwable cause,
 * elapsed cost and a wall-clock stamp; toString prints all five fields for logging.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectFailResult {

    public final String type;

    public final ConnSocketAddress address;

    public final Throwable cause;

    public final long cost;

    public final long failedTime;

    public ConnectFailResult(String type, ConnSocketAddress address,
                             Throwable cause, long cost) {
        this.type = type;
        this.address = address;
        this.cause = cause;
        this.cost = cost;
        // The failure time is taken when the record is constructed, not passed in by the caller.
        this.failedTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectFail( " +
                "type='" + type + '\'' +
                ", address=" + address +
                ", cause=" + cause +
                ", cost=" + cost +
                ", failedTime=" + failedTime +
                " )";
    }
}
