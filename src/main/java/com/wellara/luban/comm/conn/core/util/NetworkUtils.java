/*
 * Keeps the first Application passed to init and uses it to report whether the active network is
 * connected. It falls back to the caller's default when no Application is set or no
 * ConnectivityManager is available.
 */
package com.wellara.luban.comm.conn.core.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static Application sApplication;

    public static void init(Application application) {
        // Later calls are ignored, so the first Application wins.
        if (sApplication != null) {
            return;
        }
        NetworkUtils.sApplication = application;
    }

    public static boolean hasConnection(boolean defaultValue) {
        if (sApplication == null) {
            return defaultValue;
        }
        ConnectivityManager cm =
                (ConnectivityManager) sApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return defaultValue;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
