/*
 * Stores the app key in private SharedPreferences opened when the class loads, so AppContext must
 * already provide a context before first use.
 */
package com.obronix.common.network.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.AppContext;

public class NetworkCommonStorage {
    // 保存app_key
    public static final String PREF_APP_KEY = "app_key";
    public static SharedPreferences sp;

    static {
        sp = AppContext.getContext().getSharedPreferences("nvwa_network_common", Context.MODE_PRIVATE);
    }

    public static String getAppKey() {
        // Returns an empty string when no key has been saved.
        return sp.getString(PREF_APP_KEY, "");
    }

    public static void setAppKey(String appKey) {
        sp.edit().putString(PREF_APP_KEY, appKey).apply();
    }
}
