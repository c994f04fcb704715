package com.quavatro.ingkee.autotrack.utils;

import android.util.Log;

import com.quavatro.ingkee.autotrack.AutoTrackConstants;

/**
 * 全埋点日志, debug日志仅在调试模式输出
 */
public class AutoTrackLogger {
    private static final String TAG = "AutoTrack";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void d(String msg) {
        if (AutoTrackConstants.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void printStackTrace(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
