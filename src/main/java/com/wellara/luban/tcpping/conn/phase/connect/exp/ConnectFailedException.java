/*
 * Checked exception Connect hands to onFailed for an empty host, an invalid port, or a failed
 * connect that carries no cause.
 */
package com.wellara.luban.tcpping.conn.phase.connect.exp;

public class ConnectFailedException extends Exception {

    public ConnectFailedException(String message) {
        super(message);
    }
}
