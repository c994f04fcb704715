package com.quavatro.ingkee.tracker.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class AndroidVersion {
    public static final boolean AT_LEASET_17 = Build.VERSION.SDK_INT >= 17;
}
