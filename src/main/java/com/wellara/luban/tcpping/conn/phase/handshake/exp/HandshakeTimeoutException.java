/*
 * Subtype of TimeoutException, built from a message or a cause; each is passed unchanged to the
 * superclass.
 */
package com.wellara.luban.tcpping.conn.phase.handshake.exp;

import com.wellara.luban.tcpping.conn.exp.TimeoutException;

public class HandshakeTimeoutException extends TimeoutException {

    public HandshakeTimeoutException(String msg) {
        super(msg);
    }

    public HandshakeTimeoutException(Throwable e) {
        super(e);
    }
}
