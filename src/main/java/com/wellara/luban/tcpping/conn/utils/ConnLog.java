/*
 * A logging facade. The static e/w/i/d calls forward to one shared DefaultDelegate, which passes
 * them on to IKLog. The interface defaults do nothing, so an implementation logs only the methods
 * it overrides. The untagged overloads use a fixed tag.
 */
package com.wellara.luban.tcpping.conn.utils;

import com.quavatro.ingkee.logger.IKLog;

public interface ConnLog {

    /**
     * An interface field is implicitly public static final, so the static helpers always go
     * through this one instance.
     */
    ConnLog defaultDelegate = new DefaultDelegate();

    static void e(String tag, String msg, Throwable throwable) {
        defaultDelegate.e_(tag, msg, throwable);
    }

    static void w(String tag, String msg) {
        defaultDelegate.w_(tag, msg);
    }

    static void i(String tag, String msg) {
        defaultDelegate.i_(tag, msg);
    }

    static void d(String tag, String msg) {
        defaultDelegate.d_(tag, msg);
    }

    /**
     * These are no-op defaults: any level or overload that an implementer leaves out is silently
     * dropped.
     */
    default void e_(String msg, Throwable throwable) {}
    default void e_(String tag, String msg, Throwable throwable) {}

    default void w_(String msg) {}
    default void w_(String tag, String msg) {}

    default void i_(String msg) {}
    default void i_(String tag, String msg) {}

    default void d_(String msg) {}
    default void d_(String tag, String msg) {}

    class DefaultDelegate implements ConnLog {

        /**
         * Only the untagged overloads below use this tag; the tagged ones pass the caller's tag
         * through.
         */
        private static final String TAG = "TcpPingConn";

        @Override
        public void e_(String tag, String msg, Throwable throwable) {
            // The throwable is formatted with %s, so its toString() is logged instead of a stack
            // trace. A null throwable prints as "null".
            IKLog.e(tag, String.format("%s ===> exp = %s", msg, throwable));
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

        @Override
        public void e_(String msg, Throwable throwable) {
            IKLog.e(TAG, String.format("%s ===> exp = %s", msg, throwable));
        }

        @Override
        public void w_(String msg) {
            IKLog.w(TAG, msg);
        }

        @Override
        public void i_(String msg) {
            IKLog.i(TAG, msg);
        }

        @Override
        public void d_(String msg) {
            IKLog.d(TAG, msg);
        }
    }
}
