/*
 * Routes connection-layer log calls to whatever ConnLog delegate the current configuration returns
 * from getLogDelegate(). The static e, w, i and d methods look that delegate up on every call, so
 * a delegate swapped in the configuration takes effect at once. The default instance methods do
 * nothing, so a delegate overrides only the levels it wants, while DefaultDelegate forwards each
 * level to android.util.Log.
 */
package com.wellara.luban.comm.conn.core.util;

import android.util.Log;

import com.wellara.luban.comm.conn.ConfigurationManager;

public interface ConnLog {
    /**
     * Empty default bodies mean any level a delegate leaves unoverridden is silently dropped.
     */
    default void e_(String tag, String content, Throwable error) {

    }

    default void w_(String tag, String content) {

    }

    default void i_(String tag, String content) {

    }

    default void d_(String tag, String content) {

    }

    /**
     * A ready-made delegate that writes to the Android log, for a configuration to return from
     * getLogDelegate().
     */
    ConnLog log2Console = new DefaultDelegate();

    static void e(String tag, String content, Throwable error) {
        ConfigurationManager.getConfig().getLogDelegate().e_(tag, content, error);
    }

    static void e(String tag, String content) {
        // Passes a null throwable, so the delegate receives no stack trace.
        ConfigurationManager.getConfig().getLogDelegate().e_(tag, content, null);
    }

    static void w(String tag, String content) {
        ConfigurationManager.getConfig().getLogDelegate().w_(tag, content);
    }

    static void i(String tag, String content) {
        ConfigurationManager.getConfig().getLogDelegate().i_(tag, content);
    }

    static void d(String tag, String content) {
        ConfigurationManager.getConfig().getLogDelegate().d_(tag, content);
    }

    class DefaultDelegate implements ConnLog {

        @Override
        public void e_(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }

        @Override
        public void w_(String tag, String content) {
            Log.w(tag, content);
        }

        @Override
        public void i_(String tag, String content) {
            Log.i(tag, content);
        }

        @Override
        public void d_(String tag, String content) {
            Log.d(tag, content);
        }
    }
}
