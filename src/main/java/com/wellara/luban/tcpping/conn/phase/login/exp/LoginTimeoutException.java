/*
 * Subtype of TimeoutException, built from a message or a cause, each forwarded unchanged to the
 * superclass.
 */
package com.wellara.luban.tcpping.conn.phase.login.exp;

import com.wellara.luban.tcpping.conn.exp.TimeoutException;

public class LoginTimeoutException extends TimeoutException {

    public LoginTimeoutException(String msg) {
        super(msg);
    }

    public LoginTimeoutException(Throwable e) {
        super(e);
    }
}
