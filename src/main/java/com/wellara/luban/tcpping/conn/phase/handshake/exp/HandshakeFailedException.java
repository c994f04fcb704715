/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.wellara.luban.tcpping.conn.phase.handshake.exp;

public class HandshakeFailedException extends Exception {

    public HandshakeFailedException(String msg) {
        super(msg);
    }
}
