package com.quavatro.ingkee.ikenv.utils;

import com.quavatro.ingkee.logger.IKLog;

public class IKEnvLog {
    public static void e(String tag, String message) {
        IKLog.e(tag, message);
    }
}
