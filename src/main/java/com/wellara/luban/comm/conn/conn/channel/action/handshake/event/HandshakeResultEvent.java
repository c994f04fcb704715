/*
 * Immutable record of one handshake outcome: the success flag, response code, cost, a type label,
 * the uid, a detail text and a socket address. All fields are public and final and are set only in
 * the constructor. toString renders each of them, quoting type, detail and address, for logging.
 */
package com.wellara.luban.comm.conn.conn.channel.action.handshake.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class HandshakeResultEvent {

    public final boolean success;
    public final UInt16 resCode;
    public final long cost;
    public final String type;
    public final long uid;
    public final String detail;
    public final ConnSocketAddress address;

    public HandshakeResultEvent(boolean success, UInt16 resCode,
                                long cost, String type, long uid,
                                String detail, ConnSocketAddress address) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
        this.type = type;
        this.uid = uid;
        this.detail = detail;
        this.address = address;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HandshakeResultEvent{");
        sb.append("success=").append(success);
        sb.append(", resCode=").append(resCode);
        sb.append(", cost=").append(cost);
        sb.append(", type='").append(type).append('\'');
        sb.append(", uid=").append(uid);
        sb.append(", detail='").append(detail).append('\'');
        // A null address is appended as the text null rather than failing.
        sb.append(", address='").append(address).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
