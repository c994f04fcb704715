/*
 * Holds one process-wide Context in a volatile static field; reads return null until setAppContext
 * runs, and a value written on one thread is visible to reads on others.
 */
package com.obronix.common.pickle;

import android.content.Context;

public class PickleContext {

    private static volatile Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
