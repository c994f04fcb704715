/*
 * Holds a process-wide Context in a volatile static that is separate from PickleContext, so each
 * one must be set on its own.
 */
package com.obronix.common.user;

import android.content.Context;

public class LoginContext {

    private static volatile Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
