package com.quavatro.ingkee.location.log;

import com.quavatro.ingkee.logger.IKLog;

/**
 * 位置模块日志工具包裹。
 */
public class LocationLogUtils {

    /**
     * 日志的TAG
     */
    public static final String TAG = "iklocation";

    private LocationLogUtils() {
    }

    /**
     * 记录一条 调试 级别的日志
     *
     * @param message
     *            日志内容
     */
    public static void d(String message) {
        IKLog.d(TAG, message);
    }

    /**
     * 记录一条 信息 级别的日志
     * 
     * @param message
     *            日志内容
     */
    public static void i(String message) {
        IKLog.i(TAG, message);
    }

    /**
     * 记录一条 警告 级别的日志
     * 
     * @param message
     *            日志内容
     */
    public static void w(String message) {
        IKLog.w(TAG, message);
    }

    /**
     * 记录一条 错误 级别的日志
     * 
     * @param message
     *            日志内容
     */
    public static void e(String message) {
        IKLog.e(TAG, message);
    }

}
