package com.quavatro.ingkee.logger.config;

public class IKLogConfig {
    //for tag
    public String bizName;

    public int logLevel;

    public boolean showLog;

    public String logPath;

    public String cachePath;

    public String namePreFix;

    // For get tag from stack trace.
    public boolean isTagWithClassName = false;


    public long maxLogSize = 50 * 1024 * 1024;

    public String pubKey = "";
}
