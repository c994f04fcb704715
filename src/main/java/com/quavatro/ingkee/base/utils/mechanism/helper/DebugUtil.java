/*
 * Reports whether the app was built debuggable by reading FLAG_DEBUGGABLE from the ApplicationInfo
 * once and caching the answer in a static Boolean.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Class: 调试辅助类
 */
public class DebugUtil {
    public static Boolean mIsDebuggable;

    public static boolean isDebuggable(final Context context) {
        // A null context or null ApplicationInfo leaves the cache unset, so this call returns
        // false and a later call tries again.
        if (mIsDebuggable == null && context != null) {
            ApplicationInfo appinfo = context.getApplicationInfo();
            if (appinfo != null) {
                mIsDebuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        }

        return mIsDebuggable != null ? mIsDebuggable : false;
    }
}
