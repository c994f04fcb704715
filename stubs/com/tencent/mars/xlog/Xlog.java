// Stand-in for Tencent Mars xlog's Xlog appender (its native core is not served): writes each line as plain text
// to <logDir>/<namePrefix>_<yyyyMMdd>.xlog, and to logcat while the console log is open.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Log.LogImp {
    public static final int AppednerModeAsync = 0;
    public static final int AppednerModeSync = 1;

    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};

    private static int level = Log.LEVEL_NONE;
    private static String logDir;
    private static String namePrefix;
    private static boolean console;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String nameprefix, String pubkey) {
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.namePrefix = nameprefix;
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        console = isOpen;
    }

    private static synchronized void write(int lvl, String tag, int pid, long tid, long maintid, String log) {
        if (console) {
            android.util.Log.println(android.util.Log.VERBOSE + lvl, tag, log);
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(logDir, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog");
        try (Writer out = new FileWriter(file, true)) {
            out.write("[" + LEVELS[lvl] + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + pid + ", " + tid + (tid == maintid ? "*" : "") + "][" + tag + "] " + log + "\n");
        } catch (IOException e) {
            android.util.Log.e("Xlog", "write failed", e);
        }
    }

    @Override
    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_VERBOSE, tag, pid, tid, maintid, log);
    }

    @Override
    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_INFO, tag, pid, tid, maintid, log);
    }

    @Override
    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_DEBUG, tag, pid, tid, maintid, log);
    }

    @Override
    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_WARNING, tag, pid, tid, maintid, log);
    }

    @Override
    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_ERROR, tag, pid, tid, maintid, log);
    }

    @Override
    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(Log.LEVEL_FATAL, tag, pid, tid, maintid, log);
    }

    @Override
    public int getLogLevel() {
        return level;
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            logDir = null;
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        // each line is written through at once
    }
}
