/*
 * Sends the connection module's ConnLog calls to IKLog at the same level; the error method folds
 * the throwable's stack trace into a formatted message.
 */
package com.wellara.luban.comm.adapter.config;

import android.util.Log;

import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.quavatro.ingkee.logger.IKLog;

public class ConnFileLog implements ConnLog {
    @Override
    public void e_(String tag, String msg, Throwable throwable) {
        // Log.getStackTraceString gives an empty string for a null throwable.
        IKLog.e(tag, "%s, exception: %s", msg, Log.getStackTraceString(throwable));
    }

    @Override
    public void w_(String tag, String msg) {
        IKLog.w(tag, msg);
    }

    @Override
    public void i_(String tag, String msg) {
        IKLog.i(tag, msg);
    }

    @Override
    public void d_(String tag, String msg) {
        IKLog.d(tag, msg);
    }
}
