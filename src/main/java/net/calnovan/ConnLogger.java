package net.calnovan;

import app.connection.ConnectionManager;

public final class ConnLogger {

    public static void error(String tag, String msg, Throwable e) {
        ConnectionManager.getListener().error(tag, msg, e);
    }

    public static void info(String tag, String message) {
        ConnectionManager.getListener().info(tag, message);
    }

    public static void warn(String tag, String message) {
        ConnectionManager.getListener().warn(tag, message);
    }

    public static void debug(String tag, String msg) {
        ConnectionManager.getListener().debug(tag, msg);
    }
}
