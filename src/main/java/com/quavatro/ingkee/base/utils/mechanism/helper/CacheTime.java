/*
 * Defines cache lifetimes, one long value each, and decides whether a cached file is stale by
 * comparing its age (now minus lastModified) against a chosen lifetime.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.util.Log;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.io.File;
import java.util.concurrent.TimeUnit;

public enum CacheTime {
    NONE_CACHE(0),
    DEFAULT_WIFI(TimeUnit.HOURS.toMillis(1)),
    DEFAULT_MOBILE(TimeUnit.HOURS.toMillis(6)),
    NO_EXPIRED_ALL(TimeUnit.DAYS.toMicros(365));

    public final long value;
    CacheTime(long value) {
        this.value = value;
    }

    /**
     * 判断文件是否过期
     */
    public static boolean isExpired(File file, CacheTime cacheTimeOut) {
        // A missing path or a directory always counts as expired.
        if (!file.exists() || !file.isFile()) return true;
        long expiredTime = System.currentTimeMillis() - file.lastModified();
        if (DebugUtil.isDebuggable(GlobalContext.getAppContext())) {
            Log.d("expiredTime: %s", String.valueOf(expiredTime));
            Log.d("cacheTimeOut: %s", String.valueOf(cacheTimeOut.value));
        }
        // The comparison is strictly greater. With NONE_CACHE (0), any file older than 0 ms is
        // expired, while a file modified one hour ago is still fresh under DEFAULT_MOBILE (6 h).
        return expiredTime > cacheTimeOut.value;
    }
}
