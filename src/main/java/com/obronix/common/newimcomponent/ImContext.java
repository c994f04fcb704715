/*
 * Holds the application Context shared by the IM component and works out from it whether the app
 * is debuggable.
 */
package com.obronix.common.newimcomponent;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ImContext {

    public static final ImContext sInstance = new ImContext();

    public static ImContext getInstance() {
        return sInstance;
    }

    private volatile Context appContext;

    private boolean mIsDebuggable;

    public Context getAppContext() {
        return appContext;
    }



    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public boolean isDebuggable() {
        // Only a true result is cached. While the result is false or no context is set, each call
        // reads the application flags again.
        if (!mIsDebuggable) {
            if (appContext != null) {
                ApplicationInfo ai = appContext.getApplicationInfo();
                if (ai != null) {
                    mIsDebuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
                }
            }
        }
        return mIsDebuggable;
    }
}
