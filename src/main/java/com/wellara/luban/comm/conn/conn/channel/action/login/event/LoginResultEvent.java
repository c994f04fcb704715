/*
 * Carries the outcome of a login attempt: whether it succeeded, the response code and text, the
 * time it cost, the channel type, the user id and the remote address, with a toString for logging.
 */
package com.wellara.luban.comm.conn.conn.channel.action.login.event;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.uint.UInt16;

public class LoginResultEvent {
    public final boolean success;
    public final UInt16 resCode;
    /**
     * Unlike the other fields, text is not final, so code holding the event can replace the
     * message after construction.
     */
    public       String text;
    public final long           cost;
    public final String         type;
    public final long           uid;
    public final ConnSocketAddress address;

    /**
     * The argument order puts text before resCode, which differs from the field order, so
     * positional calls must follow this signature.
     */
    public LoginResultEvent(boolean success, String text, UInt16 resCode, long cost, String type,
                            long uid, ConnSocketAddress address) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
        this.text = text;
        this.type = type;
        this.uid  = uid;
        this.address = address;
    }

    @Override
    public String toString() {
        return "LoginResultEvent{" +
                "success=" + success +
                ", resCode=" + resCode +
                ", text='" + text + '\'' +
                ", cost=" + cost +
                ", type='" + type + '\'' +
                ", uid=" + uid +
                ", address=" + address +
                '}';
    }
}
