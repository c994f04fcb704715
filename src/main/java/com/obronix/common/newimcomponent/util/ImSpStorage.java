/*
 * Persists the host user id in the private "im" SharedPreferences file.
 */
package com.obronix.common.newimcomponent.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obronix.common.newimcomponent.ImContext;

public class ImSpStorage {

    /**
     * Resolved when the class first loads, so ImContext must already hold an app context by then.
     */
    private static SharedPreferences prefs =
            ImContext.getInstance().getAppContext().getSharedPreferences("im", Activity.MODE_PRIVATE);

    private static final String HOST_UID = "host_uid";
    
    public static void setHostUid(long hostUid) {
        prefs.edit().putLong(HOST_UID, hostUid).apply();
    }

    public static long getHostUid() {
        // -1 means nothing is stored, including after clearHostUid.
        return prefs.getLong(HOST_UID, -1L);
    }

    public static void clearHostUid() {
        prefs.edit().remove(HOST_UID).apply();
    }

}
