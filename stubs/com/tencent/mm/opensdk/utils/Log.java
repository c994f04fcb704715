// Stand-in for the WeChat OpenSDK (not served), a plain stand-in that lets the code run: the SDK's log, handed to
// the sink the app sets (Android's log until then).
package com.tencent.mm.opensdk.utils;

public final class Log {
    private static volatile ILog sImpl;

    private Log() {
    }

    public static void setLogImpl(ILog impl) {
        sImpl = impl;
    }

    public static void i(String tag, String msg) {
        ILog impl = sImpl;
        if (impl != null) {
            impl.i(tag, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILog impl = sImpl;
        if (impl != null) {
            impl.e(tag, msg);
        } else {
            android.util.Log.e(tag, msg);
        }
    }
}
