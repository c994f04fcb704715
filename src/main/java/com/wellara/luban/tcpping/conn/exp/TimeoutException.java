/*
 * Checked exception for timeouts, carrying either a message or a cause.
 */
package com.wellara.luban.tcpping.conn.exp;

public class TimeoutException extends Exception {
    public TimeoutException(String info) {
        super(info);
    }

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}
