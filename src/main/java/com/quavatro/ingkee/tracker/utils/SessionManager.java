package com.quavatro.ingkee.tracker.utils;

import android.content.Context;

/**
 * 埋点会话(md_session): 进程内首次使用时由SessionGenerator生成
 */
public class SessionManager {

    public interface SessionGenerator {
        String newSession();
    }

    private static volatile SessionGenerator sSessionGenerator;
    private static volatile String sSessionId;

    public static void setSessionGenerator(Context context, SessionGenerator generator) {
        sSessionGenerator = generator;
    }

    public static synchronized void initializeIfNot() {
        if (sSessionId == null && sSessionGenerator != null) {
            sSessionId = sSessionGenerator.newSession();
        }
    }

    public static String getSessionId() {
        return sSessionId;
    }
}
