/*
 * Holds the process-wide Application in a volatile static field so code without a Context, like
 * LiveCommonStorage, can reach it after setAppContext runs.
 */
package com.obronix.common.baselibcomponent.util;

import android.annotation.SuppressLint;
import android.app.Application;

public class NvwaGlobalContext {

    @SuppressLint("StaticFieldLeak")
    public static volatile Application appContext;

    public static Application getAppContext() {
        return appContext;
    }

    public static void setAppContext(Application apAppContext) {
        appContext = apAppContext;
    }

}
