/*
 * Logging facade under the IKNetwork tag; only e writes, through android.util.Log, while v, d, w
 * and i discard content.
 */
package com.wellara.core.network.utils;

import android.util.Log;

public class NetworkLogger {
    private final static String TAG = "IKNetwork";

    public static void v(String content) {
    }

    public static void d(String content) {
    }

    public static void w(String content) {
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }

    public static void i(String content) {
    }
}
