package com.quavatro.ingkee.location.config;

public class IKLocationConfig {
    public static final int BATTERY_SAVING = 1;
    public static final int DEFAULT_EFFECTIVE_TIME = 30000;
    public static final int DEFAULT_HTTP_TIMEOUT = 8000;
    public static final int DEVICE_SENSOR = 2;
    public static final int HIGH_ACCURACY = 3;
    public String apiKey;
    public int effectiveTime = DEFAULT_EFFECTIVE_TIME;
    public int httpTimeOut = DEFAULT_HTTP_TIMEOUT;
    public int locationMode = BATTERY_SAVING;
    public boolean mockEnable = false;
    public boolean needAddress = true;
    public boolean wifiActiveScan = true;
}
