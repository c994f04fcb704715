/*
 * Static helpers that send plugin messages to IKLog under one shared "InkeLocationPlugin" tag at
 * info, error or debug level.
 */
package com.wellara.inke_location;

import com.quavatro.ingkee.logger.IKLog;

class IKLocationPluginLog {

    private IKLocationPluginLog() {
    }

    private static final String TAG = "InkeLocationPlugin";

    static void i(String str) {
        IKLog.i(TAG, str);
    }

    static void e(String str) {
        IKLog.e(TAG, str);
    }

    static void d(String str) {
        IKLog.d(TAG, str);
    }
}
