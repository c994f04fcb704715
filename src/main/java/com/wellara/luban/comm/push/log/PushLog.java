/*
 * Routes push-module log messages through IKLog under one shared tag and prefixes each with
 * "[subTag]". Info and error lines are always written, while debug lines appear only after
 * setDebug(true) turns on the static flag.
 */
package com.wellara.luban.comm.push.log;

import com.quavatro.ingkee.logger.IKLog;

public class PushLog {
    private static final String TAG = "InkePushLog";
    private static boolean isDebug = false;
    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
    public static boolean isDebug(){
        return isDebug;
    }
    public static void i(String subTag, String msg) {
        IKLog.i(TAG, String.format("[%s] %s",subTag, msg));
    }

    public static void d(String subTag, String msg) {
        if(isDebug) {
            IKLog.d(TAG, String.format("[%s] %s", subTag, msg));
        }
    }

    public static void e(String subTag, String msg) {
        IKLog.e(TAG, String.format("[%s] %s", subTag, msg));
    }

}
