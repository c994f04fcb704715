/*
 * Adapts the connection library's ConnLog interface onto IKLog, sending every level under one
 * fixed tag and joining two-part messages as "first: second".
 */
package com.wellara.luban.tcpping.log;

import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.quavatro.ingkee.logger.IKLog;

public class TcpPingConnectionLogger implements ConnLog{

    private static final String TAG = "TcpPingConnectionLog";

    /**
     * The throwable is formatted with %s, so only its toString text reaches the log, not its stack
     * trace; a null throwable prints as "null".
     */
    @Override
    public void e_(String s, String s1, Throwable throwable) {
        IKLog.e(TAG, String.format("%s: %s ===> exp = %s", s, s1, throwable));
    }

    @Override
    public void w_(String s, String s1) {
        IKLog.w(TAG, String.format("%s: %s", s, s1));
    }

    @Override
    public void i_(String s, String s1) {
        IKLog.i(TAG, String.format("%s: %s", s, s1));
    }

    @Override
    public void d_(String s, String s1) {
        IKLog.d(TAG, String.format("%s: %s", s, s1));
    }
    @Override
    public void e_(String s, Throwable throwable) {
        IKLog.e(TAG, String.format("%s ===> exp = %s", s, throwable));
    }

    @Override
    public void w_(String s) {
        IKLog.w(TAG, s);
    }

    @Override
    public void i_(String s) {
        IKLog.i(TAG, s);
    }

    @Override
    public void d_(String s) {
        IKLog.d(TAG, s);
    }

}
