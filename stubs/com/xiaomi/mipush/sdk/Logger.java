// Stand-in for Xiaomi MiPush (not served): the SDK's log goes to the logger the app sets.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static volatile LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        LoggerInterface current = logger;
        if (current != null) {
            current.log(content);
        }
    }
}
