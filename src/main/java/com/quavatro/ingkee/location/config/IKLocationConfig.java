/*
 * Holds the settings for a location request as public mutable fields with ready defaults:
 * battery-saving mode, address lookup on, active Wi-Fi scan on and mock off.
 */
package com.quavatro.ingkee.location.config;

import java.util.LinkedHashMap;

public class IKLocationConfig {
    /**
     * The location mode values, stored in locationMode; higher numbers are not range-checked
     * anywhere here.
     */
    public static final int BATTERY_SAVING = 1;
    public static final int DEFAULT_EFFECTIVE_TIME = 30000;
    public static final int DEFAULT_HTTP_TIMEOUT = 8000;
    public static final int DEVICE_SENSOR = 2;
    public static final int HIGH_ACCURACY = 3;
    public String apiKey;
    public LinkedHashMap<String, String> apiKeys;
    public int effectiveTime = DEFAULT_EFFECTIVE_TIME;
    public int httpTimeOut = DEFAULT_HTTP_TIMEOUT;
    public int locationMode = BATTERY_SAVING;
    public boolean mockEnable = false;
    public boolean needAddress = true;
    public boolean wifiActiveScan = true;

    /**
     * The source must be non-null, since the first field read dereferences it.
     */
    public static IKLocationConfig deepCopy(IKLocationConfig source) {
        IKLocationConfig target = new IKLocationConfig();
        target.apiKey = source.apiKey;
        // The apiKeys map is rebuilt so that adding or removing keys on the copy leaves the
        // source's map untouched; insertion order is kept, and a null map stays null.
        target.apiKeys = source.apiKeys == null ? null : new LinkedHashMap<>(source.apiKeys);
        target.effectiveTime = source.effectiveTime;
        target.httpTimeOut = source.httpTimeOut;
        target.locationMode = source.locationMode;
        target.mockEnable = source.mockEnable;
        target.needAddress = source.needAddress;
        target.wifiActiveScan = source.wifiActiveScan;
        return target;
    }
}
