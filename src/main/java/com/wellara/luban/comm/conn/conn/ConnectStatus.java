/*
 * Stores a connection's progress as one volatile int whose values are ordered stages, from
 * inactive through connect, handshake and login to logout and shutdown. The is* checks rely on
 * that numeric order: each one is true from its own stage up to, but not including,
 * START_LOGIN_OUT.
 */
package com.wellara.luban.comm.conn.conn;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConnectStatus {
    public static final int INACTIVE                                    = 0;
    public static final int START_CONNECT                               = 1;
    public static final int CONNECT_SUCCESS                             = 2;
    public static final int START_HANDSHAKE                             = 3;
    public static final int HANDSHAKE_SUCCESS                           = 4;
    public static final int START_LOGIN                                 = 5;
    public static final int LOGIN_SUCCESS                               = 6;
    public static final int START_LOGIN_OUT                             = 7;
    public static final int SHUT_DOWN                                   = 8;

    /**
     * A source-retention marker for status ints; it lists no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectStatusRange {
    }

    private volatile @ConnectStatusRange int status = INACTIVE;

    public void setStatus(@ConnectStatusRange int status) {
        this.status = status;
    }

    public @ConnectStatusRange int getStatus() {
        return status;
    }

    /**
     * Example: HANDSHAKE_SUCCESS (4) counts as connected because 2 <= 4 < 7, while START_LOGIN_OUT
     * (7) and SHUT_DOWN (8) do not.
     */
    public boolean isConnectSuccess() {
        return status >= CONNECT_SUCCESS && status < START_LOGIN_OUT;
    }

    public boolean isHandshakeStarted() {
        return status >= START_HANDSHAKE && status < START_LOGIN_OUT;
    }

    public boolean isHandshakeSuccess() {
        return status >= HANDSHAKE_SUCCESS && status < START_LOGIN_OUT;
    }

    public boolean isLoginStarted() {
        return status >= START_LOGIN && status < START_LOGIN_OUT;
    }

    public boolean isLoginSuccess() {
        return status >= LOGIN_SUCCESS && status < START_LOGIN_OUT;
    }

    /**
     * True for both START_LOGIN_OUT and SHUT_DOWN, so a connection that has been shut down also
     * reports as logged out.
     */
    public boolean isLogout() {
        return status >= START_LOGIN_OUT;
    }

    public boolean isShutDown() {
        return status == SHUT_DOWN;
    }
}
