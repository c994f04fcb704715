package com.quavatro.ingkee.base.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The application's context, for code that has none at hand. The app sets it at start.
 */
public class GlobalContext {
    private static Application sApplication;
    private static Context sAppContext;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getPackageName() {
        return sAppContext.getPackageName();
    }

    public static ContentResolver getContentResolver() {
        return sAppContext.getContentResolver();
    }

    public static boolean isDebug() {
        return sAppContext != null && (sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
