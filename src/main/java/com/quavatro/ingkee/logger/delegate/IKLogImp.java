package com.quavatro.ingkee.logger.delegate;

import com.tencent.mars.xlog.Log;

/**
 * using the log delegate.
 */
public class IKLogImp implements Log.LogImp {
    public final Log.LogImp logDelegate;

    public IKLogImp(Log.LogImp logDelegate) {
        this.logDelegate = logDelegate;
    }

    @Override
    public void logV(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logV(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logD(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logD(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logI(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logI(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logW(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logW(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logE(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logE(s, s1, s2, i, i1, l, l1, s3);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logF(String s, String s1, String s2, int i, int i1, long l, long l1, String s3) {
        try {
            logDelegate.logF(s, s1, s2, i, i1, l, l1, s3);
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
    public void appenderFlush(boolean b) {
        try {
            logDelegate.appenderFlush(b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
