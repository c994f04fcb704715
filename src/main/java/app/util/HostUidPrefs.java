/*
 * Keeps the host uid as a long under the key host_uid in private SharedPreferences. The
 * preferences are opened once, from ImContext's context, when the class is first loaded.
 * getHostUid returns -1 when nothing is stored, including after clearHostUid.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.im.ImContext;

public class HostUidPrefs {
    public static SharedPreferences prefs = ImContext.getContext().
            getSharedPreferences("", Context.MODE_PRIVATE);

    public static void saveHostUid(long hostUid) {
        // apply writes to disk in the background, but the new value is visible to getHostUid at
        // once.
        prefs.edit()
            .putLong("host_uid", hostUid)
             .apply();
    }

    public static long getHostUid() {
        return prefs.getLong("host_uid",-1);
    }

    public static void clearHostUid(){
        prefs.edit()
                .remove("host_uid")
                .apply();
    }
}
