/*
 * TimeoutException subtype that Connect wraps around Netty's connect timeout exception, so
 * callbacks can recognise a timed-out connect by its type.
 */
package com.wellara.luban.tcpping.conn.phase.connect.exp;

import com.wellara.luban.tcpping.conn.exp.TimeoutException;

public class ConnectTimeoutException extends TimeoutException {

    public ConnectTimeoutException(String message) {
        super(message);
    }

    public ConnectTimeoutException(Throwable cause) {
        super(cause);
    }
}
