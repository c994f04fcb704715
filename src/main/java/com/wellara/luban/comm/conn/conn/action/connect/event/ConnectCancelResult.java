/*
 * Immutable record of one cancelled connect to an address, holding its type, reason text, elapsed
 * cost and a wall-clock stamp; toString prints all five fields for logging.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public class ConnectCancelResult {

    public final String type;

    public final ConnSocketAddress address;

    public final long cost;

    public final String cause;

    public final long cancelTime;

    /**
     * The constructor takes cause before cost, in a different order from the fields.
     */
    public ConnectCancelResult(String type, ConnSocketAddress address,
                               String cause, long cost) {
        this.type = type;
        this.address = address;
        this.cost = cost;
        this.cause = cause;
        // The stamp is read here rather than passed in, so it marks when this record was built.
        this.cancelTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConnectCancel( " +
                "type='" + type + '\'' +
                ", address=" + address +
                ", cause='" + cause + '\'' +
                ", cost=" + cost +
                ", cancelTime=" + cancelTime +
                " )";
    }
}
