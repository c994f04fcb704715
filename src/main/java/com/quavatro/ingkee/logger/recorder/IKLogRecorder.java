/*
 * Sends formatted log lines to the Mars xlog Log facade by severity. The shortcuts v, d, i, w and
 * e call record, which formats the message with StringUtils.format and passes it to print, where a
 * switch picks the matching Log method; levels are plain ints from VERBOSE (-1) to ERROR (3).
 */
package com.quavatro.ingkee.logger.recorder;

import com.quavatro.ingkee.logger.utils.StringUtils;
import com.tencent.mars.xlog.Log;

public class IKLogRecorder {

    public static final int VERBOSE = -1;
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    /**
     * A type outside -1..3 falls to the default branch and is dropped without any output, so
     * print(tag, 7, msg) writes nothing.
     */
    public static void print(String tag, int type, String msg) {
        switch (type) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case DEBUG:
                Log.d(tag, msg);
                break;
            case INFO:
                Log.i(tag, msg);
                break;
            case WARN:
                Log.w(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }

    public static void record(String tag, int type, String fmt, Object... args) {
        print(tag, type, StringUtils.format(fmt, args));
    }

    public static void v(String tag, String fmt, Object... args) {
        record(tag, VERBOSE, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        record(tag, DEBUG, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        record(tag, INFO, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        record(tag, WARN, fmt, args);
    }

    /**
     * Skips record and print so that the Throwable can be handed to Log.w together with the
     * formatted text.
     */
    public static void w(String tag, Throwable tr, String fmt, Object... args) {
        Log.w(tag, StringUtils.format(fmt, args), tr);
    }

    public static void e(String tag, String fmt, Object... args) {
        record(tag, ERROR, fmt, args);
    }
}
