// Stand-in for the old Webank face SDK's logger (com.webank.normal, not served), the members app/device/info calls:
// the lines go to Android's log.
package com.webank.normal.tools;

import android.util.Log;

public final class WLogger {
    private WLogger() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
