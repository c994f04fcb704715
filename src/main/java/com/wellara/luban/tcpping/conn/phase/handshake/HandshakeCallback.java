/*
 * Reports a handshake outcome with its elapsed cost; a failure also carries an integer code and a
 * cause.
 */
package com.wellara.luban.tcpping.conn.phase.handshake;

public interface HandshakeCallback {

    void onSuccess(long cost);

    void onFailed(int code, Throwable cause, long cost);
}
