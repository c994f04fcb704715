/*
 * Debug-gated wrappers over IKLog that write every line under the shared tag InkePushLog and put
 * the caller's tag in front of the message. Nothing is written until setDebug(true) sets the
 * process-wide static flag.
 */
package com.quavatro.ikpush.log;

import com.quavatro.ingkee.logger.IKLog;

/**
 * Push日志记录
 *
 */
public class PushLog {
    public static final String TAG = "InkePushLog";
    public static boolean isDebug = false;

    public static void d(String tag, String info) {
        if (isDebug) {
            // Example: d("JPushLoader", "init") logs "JPushLoader_init" under InkePushLog.
            IKLog.d(TAG, tag + "_" + info);
        }
    }

    public static void e(String tag, String info) {
        if (isDebug) {
            IKLog.e(TAG, tag + "_" + info);
        }
    }

    public static void i(String tag, String info) {
        if (isDebug) {
            IKLog.i(TAG, tag + "_" + info);
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
        // The legend of push type numbers is printed only when debug is turned on, and it goes to
        // the error level.
        if (isDebug) {
            IKLog.e(TAG, "===========推送类型==============");
            IKLog.e(TAG, "==   PushType=6  映客推送");
            IKLog.e(TAG, "==   PushType=2  极光推送");
            IKLog.e(TAG, "==   PushType=3  小米推送");
            IKLog.e(TAG, "==   PushType=8  华为推送");
            IKLog.e(TAG, "==   PushType=9  OPPO 推送");
            IKLog.e(TAG, "==   PushType=10 VIVO 推送");
            IKLog.e(TAG, "================================");
        }
    }
}
