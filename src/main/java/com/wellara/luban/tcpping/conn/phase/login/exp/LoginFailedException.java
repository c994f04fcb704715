/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.wellara.luban.tcpping.conn.phase.login.exp;

public class LoginFailedException extends Exception {

    public LoginFailedException(String msg) {
        super(msg);
    }
}
