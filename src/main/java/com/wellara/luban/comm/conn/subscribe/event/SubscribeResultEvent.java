/*
 * Extends the base subscribe event with a result: action and result codes as UInt16, a success
 * flag, a cost, and a host and port, all set once in the constructor.
 */
package com.wellara.luban.comm.conn.subscribe.event;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public class SubscribeResultEvent extends SubscribeBaseEvent {
    /**
     * Unlike the inherited subscribeID and type, these fields are final, so only the base fields
     * can change after construction.
     */
    public final UInt16 action;
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;
    public final String host;
    /**
     * The port is kept as text rather than as a number.
     */
    public final String port;

    public SubscribeResultEvent(UInt16 action, boolean success, UInt16 resCode, long cost,
                                String subscribeID, String type,
                                String host, String port) {
        super(subscribeID, type);
        this.action = action;
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "SubscribeResultEvent{" +
                "subscribeID='" + subscribeID + '\'' +
                ", type='" + type + '\'' +
                ", action=" + action +
                ", success=" + success +
                ", resCode=" + resCode +
                ", cost=" + cost +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
