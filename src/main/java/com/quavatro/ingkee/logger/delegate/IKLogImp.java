/*
 * Wraps another Xlog LogImp and forwards every call to it unchanged, catching any Throwable the
 * delegate throws and printing its stack trace, so a failing writer does not reach code that logs.
 * IKLog installs it around its Xlog instance after the first write.
 */
package com.quavatro.ingkee.logger.delegate;

import com.tencent.mars.xlog.Log;

/**
 * using the log delegate.
 */
public class IKLogImp implements Log.LogImp {
    /**
     * The real writer, fixed at construction; every method below forwards to it.
     */
    public final Log.LogImp logDelegate;

    public IKLogImp(Log.LogImp logDelegate) {
        this.logDelegate = logDelegate;
    }

    @Override
    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logV(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logD(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logI(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logW(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logE(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        try {
            logDelegate.logF(tag, filename, funcname, line, pid, tid, maintid, log);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLogLevel() {
        try {
            return logDelegate.getLogLevel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the delegate threw; LEVEL_NONE is returned instead of propagating the
        // failure.
        return Log.LEVEL_NONE;
    }

    @Override
    public void appenderClose() {
        try {
            logDelegate.appenderClose();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        // isSync is passed through unchanged; a failure is printed like the others, so callers of
        // IKLog.flush get no sign of it.
        try {
            logDelegate.appenderFlush(isSync);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
