package net.calnovan;

import android.util.Log;

public interface LogPrinter {
    void error(String tag, String msg, Throwable e);

    void info(String tag, String message);

    void debug(String tag, String message);

    void warn(String tag, String msg);

    LogPrinter DEFAULT = new AndroidLogPrinter();

    class AndroidLogPrinter implements LogPrinter {


        @Override
        public void error(String tag, String msg, Throwable e) {
            Log.e(tag, msg, e);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }
    }
}
