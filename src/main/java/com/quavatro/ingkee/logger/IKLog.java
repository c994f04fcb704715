/*
 * Sets up a process-wide logger on the Xlog library and routes log calls through it. init stores
 * the config and listener once, then initTraceLogger loads the native libraries, fixes the tag,
 * directories and file prefix in static fields, trims the log directory by age and opens the Xlog
 * appender. The level methods check sUseXlog, which open sets only after a first Xlog write
 * succeeds; while it is false they write the raw format to the Android log under "BadIKLog". Each
 * Xlog-bound call of the plain level methods is framed by the optional listener's beforeLog and
 * afterLog hooks.
 */
package com.quavatro.ingkee.logger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.config.IKLogConfig;
import com.quavatro.ingkee.logger.config.IKLogConstants;
import com.quavatro.ingkee.logger.delegate.IKLogImp;
import com.quavatro.ingkee.logger.recorder.IKLogRecorder;
import com.quavatro.ingkee.logger.utils.IKLogFileUtils;
import com.quavatro.ingkee.logger.utils.StringUtils;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;

public class IKLog {

    /**
     * Non-null once init has run; its presence blocks a second init, and open() reads it,
     * including the pubKey handed to Xlog.open.
     */
    public static IKLogConfig sIKLogConfig;

    /**
     * Directory for log files, set by initTraceLogger from config.logPath or a "log" folder under
     * the app files directory, then passed to Xlog.open.
     */
    public static String sLogPath;

    /**
     * Cache directory for Xlog.open, set by initTraceLogger from config.cachePath or a
     * "recorder_log" folder under the app files directory.
     */
    public static String sCachePath;

    /**
     * File name prefix handed to Xlog.open; replaced by config.namePreFix when that is non-empty.
     */
    public static String sPrefix = "IKLog";

    /**
     * Base tag for messages; replaced by config.bizName when non-empty, and getTag may append the
     * caller's class name to it.
     */
    public static String sTag = "IKLog";

    /**
     * Becomes true only after open writes its first line through Xlog without an Error; close,
     * flush and the plain level methods all check it.
     */
    public static boolean sUseXlog = false;

    public static LogListener sLogListener;

    /**
     * Hooks run around each Xlog-bound level call, receiving the level constant and the
     * unformatted format and args.
     */
    public interface LogListener {

        void beforeLog(int level, String format, Object... args);

        void afterLog(int level, String format, Object... args);
    }

    /**
     * Orders files oldest first by modification time. Taking the sign of the long difference keeps
     * large gaps from wrapping as an int cast would; for times 100 and 200 the difference is -100,
     * so the result is -1.
     */
    public static class CompratorByLastModified implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) return 1;
            else if (diff == 0) return 0;
            else
                return -1;
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

    /**
     * Deletes oldest files until the directory's total size falls below maxLogSize; with a 50 MB
     * limit and 60 MB in three files, the oldest goes first. It reads config.logPath only, so when
     * that is empty it returns at once and the default directory chosen in initTraceLogger is not
     * checked.
     */
    public static void checkLogs(IKLogConfig config) {
        if (TextUtils.isEmpty(config.logPath))
            return;

        File logDir = new File(config.logPath);
        if (IKLogFileUtils.getFileSizes(logDir) > config.maxLogSize) {
            if (logDir.isDirectory()) {
                File[] files = logDir.listFiles();
                Arrays.sort(files, new CompratorByLastModified());
                int count = files.length;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        IKLogFileUtils.removeFileOrDir(files[i].getAbsolutePath());
                        // Size is recomputed from disk after every deletion, so the loop stops as
                        // soon as enough has been freed, possibly after a single file.
                        if (IKLogFileUtils.getFileSizes(logDir) < config.maxLogSize) {
                            return;
                        }
                    }
                }
            }
        } else {
            android.util.Log.d(getTag(), "no need to clear logs");
        }
    }

    /**
     * With isTagWithClassName set, returns sTag plus ":" and the class name from the sixth stack
     * frame, counting getTag itself as the first; shallower stacks, configs without the flag and
     * calls before init give sTag alone.
     */
    public static String getTag() {
        if (sIKLogConfig == null) {
            return sTag;
        }
        if (sIKLogConfig.isTagWithClassName) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            if (stackTrace.length <= 5) {
                return sTag;
            }
            return sTag + ":" + createStackElementTag(stackTrace[5]);
        } else {
            return sTag;
        }
    }

    /**
     * return the calling class tag.
     */
    public static String createStackElementTag(StackTraceElement element) {
        // For "com.example.ui.MainActivity" the cut below leaves "MainActivity"; a name with no
        // dot gives index -1 + 1 = 0 and is kept whole.
        String tag = element.getClassName();
        // Matches of the ANONYMOUS_CLASS pattern are removed before the package part is cut off.
        Matcher m = IKLogConstants.ANONYMOUS_CLASS.matcher(tag);
        if (m.find()) {
            tag = m.replaceAll("");
        }
        tag = tag.substring(tag.lastIndexOf('.') + 1);

        // Tag length limit was removed in API 24.
        if (tag.length() > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }

    /**
     * must call this function before using IKLog
     *
     * @param context  the app context
     * @param config   the log config
     * @param listener log listener
     * @throws IllegalStateException
     * @throws IllegalArgumentException
     */
    public static void init(Context context, IKLogConfig config, LogListener listener) throws IllegalStateException, IllegalArgumentException {
        // Only one init per process: the stored config stays for the life of the class, so a
        // second call throws.
        if (null != sIKLogConfig) {
            throw new IllegalStateException("IKLog has been inited already!");
        }

        if (null == context || null == config) {
            throw new IllegalArgumentException("Context or config can not be null!");
        }
        // Stored before initTraceLogger runs because open reads sIKLogConfig.pubKey.
        sIKLogConfig = config;
        sLogListener = listener;
        initTraceLogger(context, sIKLogConfig);
    }



    public static void initTraceLogger(Context context, IKLogConfig config) {
        try {
            // The two native libraries are loaded only if both are present; if either is missing
            // nothing is loaded and setup continues, and later Xlog failures are caught in open.
            if (IKLogFileUtils.isSoFileExist(context, IKLogConstants.sLibsName[0])
                    && IKLogFileUtils.isSoFileExist(context, IKLogConstants.sLibsName[1])) {
                System.loadLibrary(IKLogConstants.sLibsName[0]);
                System.loadLibrary(IKLogConstants.sLibsName[1]);
            }
        } catch (Throwable e) {
            // A load failure returns before tag, paths and prefix are set and before open, so
            // sUseXlog stays false and messages go to the Android log.
            android.util.Log.e(getTag(), "IKLog Init Failed");
            e.printStackTrace();
            return;
        }

        if (!TextUtils.isEmpty(config.bizName)) {
            sTag = config.bizName;
        }

        if (!TextUtils.isEmpty(config.logPath)) {
            sLogPath = config.logPath;
        } else {
            sLogPath = context.getFilesDir() + "/log";
        }

        if (!TextUtils.isEmpty(config.cachePath)) {
            sCachePath =config.cachePath;
        } else {
            sCachePath = context.getFilesDir()+"/recorder_log";
        }

        if (!TextUtils.isEmpty(config.namePreFix)) {
            sPrefix = config.namePreFix;
        }

        // Old files are removed before the appender opens on the directory.
        IKLog.checkLogs(config);
        open(config);
    }

    /**
     * Reopens with the stored config; does nothing before init.
     */
    public static void open() {
        IKLogConfig logCfg = getLoggerConfig();
        if (logCfg == null) {
            return;
        }
        open(logCfg);
    }

    public static void open(IKLogConfig logCfg) {
        try {
            // Opens an asynchronous appender writing to sLogPath with sCachePath as its cache, at
            // logLevel and with the stored pubKey; any Throwable, such as from a null
            // sIKLogConfig, is printed and setup goes on.
            Xlog.open(false, logCfg.logLevel, Xlog.AppednerModeAsync, sCachePath, sLogPath, sPrefix, sIKLogConfig.pubKey);
            Xlog.setConsoleLogOpen(logCfg.showLog);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The raw Xlog is installed first so the init message below reaches it unwrapped and any
        // Error it throws is seen here, leaving sUseXlog false.
        Xlog xlog = new Xlog();
        Log.setLogImp(xlog);
        try {
            Log.i(sTag, "-- " + sTag + " Logger Recorder Init --");
            sUseXlog = true;
        } catch (Error e) {
            e.printStackTrace();
        }
        // set IKLogImp, which swallows errors thrown by the Xlog delegate.
        Log.setLogImp(new IKLogImp(xlog));
    }

    public static IKLogConfig getLoggerConfig() {
        return sIKLogConfig;
    }

    public static void close() {
        if (sUseXlog) {
            Log.appenderClose();
        }
    }

    /**
     * Skipped, like close, when Xlog never opened, so neither touches an appender that was not set
     * up.
     */
    public static void flush() {
        if (sUseXlog) {
            Log.appenderFlush(true);
        }
    }

    /**
     * The tag-less forms compute the tag with getTag on every call. A call such as d("a", "b")
     * resolves to the more specific tag overload, so "a" becomes the tag rather than the format.
     */
    public static void v(String format, Object... args) {
        v(getTag(), format, args);
    }

    public static void d(String format, Object... args) {
        d(getTag(), format, args);
    }

    public static void debug(String format, Object... args) {
        d(getTag(), format, args);
    }

    public static void i(String format, Object... args) {
        i(getTag(), format, args);
    }

    public static void info(String format, Object... args) {
        i(getTag(), format, args);
    }

    public static void w(String format, Object... args) {
        w(getTag(), format, args);
    }

    public static void warn(String format, Object... args) {
        w(getTag(), format, args);
    }

    /**
     * Goes straight to the Android log with the message formatted by StringUtils and the throwable
     * attached, skipping Xlog, sUseXlog and the listener.
     */
    public static void w(Throwable tr, String format, Object... args) {
        android.util.Log.w(getTag(), StringUtils.format(format, args), tr);
    }

    public static void e(String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_ERROR, format, args);
            }

            IKLogRecorder.e(getTag(), format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_ERROR, format, args);
            }
        } else {
            // Fallback logs only the raw format under "BadIKLog"; args are dropped.
            android.util.Log.e("BadIKLog", format);
        }
    }

    /**
     * Delegates to the tag overload with getTag, so it behaves like e(format, args).
     */
    public static void error(String format, Object... args) {
        e(getTag(), format, args);
    }

    public static void e(Throwable tr, String format, Object... args) {
        android.util.Log.e(getTag(), StringUtils.format(format, args), tr);
    }

    /**
     * Same shape in every tagged level method: listener before, IKLogRecorder writes, listener
     * after; an exception from beforeLog skips the write.
     */
    public static void v(String tag, String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_VERBOSE, format, args);
            }

            IKLogRecorder.v(tag, format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_VERBOSE, format, args);
            }
        } else {
            android.util.Log.v("BadIKLog", format);
        }
    }

    public static void verbose(String tag, String format, Object... args) {
        v(tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_DEBUG, format, args);
            }

            IKLogRecorder.d(tag, format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_DEBUG, format, args);
            }
        } else {
            android.util.Log.d("BadIKLog", format);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        d(tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_INFO, format, args);
            }

            IKLogRecorder.i(tag, format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_INFO, format, args);
            }
        } else {
            android.util.Log.i("BadIKLog", format);
        }
    }

    public static void info(String tag, String format, Object... args) {
        i(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_WARNING, format, args);
            }

            IKLogRecorder.w(tag, format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_WARNING, format, args);
            }
        } else {
            android.util.Log.w("BadIKLog", format);
        }
    }

    public static void warn(String tag, String format, Object... args) {
        w(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        if (sUseXlog) {
            if (sLogListener != null) {
                sLogListener.beforeLog(Log.LEVEL_ERROR, format, args);
            }

            IKLogRecorder.e(tag, format, args);

            if (sLogListener != null) {
                sLogListener.afterLog(Log.LEVEL_ERROR, format, args);
            }
        } else {
            android.util.Log.e("BadIKLog", format);
        }
    }

    public static void error(String tag, String format, Object... args) {
        e(tag, format, args);
    }

}
