// Stand-in for Tencent Mars xlog's Log (its native core is not served): hands each line to the LogImp set,
// when the line's level is at or above the LogImp's level.
package com.tencent.mars.xlog;

import android.os.Looper;
import android.os.Process;

public class Log {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    private static volatile LogImp logImp;

    public interface LogImp {
        void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log);

        int getLogLevel();

        void appenderClose();

        void appenderFlush(boolean isSync);
    }

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void v(String tag, String msg) {
        log(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARNING, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(LEVEL_WARNING, tag, msg + "  " + android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp == null || imp.getLogLevel() > level) {
            return;
        }
        int pid = Process.myPid();
        long tid = Thread.currentThread().getId();
        long mainTid = Looper.getMainLooper().getThread().getId();
        switch (level) {
            case LEVEL_VERBOSE:
                imp.logV(tag, "", "", 0, pid, tid, mainTid, msg);
                break;
            case LEVEL_DEBUG:
                imp.logD(tag, "", "", 0, pid, tid, mainTid, msg);
                break;
            case LEVEL_INFO:
                imp.logI(tag, "", "", 0, pid, tid, mainTid, msg);
                break;
            case LEVEL_WARNING:
                imp.logW(tag, "", "", 0, pid, tid, mainTid, msg);
                break;
            default:
                imp.logE(tag, "", "", 0, pid, tid, mainTid, msg);
                break;
        }
    }
}
