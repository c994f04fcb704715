/*
 * Stores and reads a single privacy-policy agreement flag in a private SharedPreferences file. The
 * file and key names follow the layout used by Flutter's shared_preferences plugin: that file name
 * plus a "flutter." key prefix.
 */
package com.talrivan.akso.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyUtils {
    public static final String PREFERENCES_NAME = "FlutterSharedPreferences";
    public static final String PRIVACY_PREFER = "flutter.key_has_agreed_privacy_policy";

    public static void setAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // later isAgreed in the same process sees true.
            preferences.edit().putBoolean(PRIVACY_PREFER, true).apply();
        }
    }

    public static void clearAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Stores false rather than removing the key; isAgreed returns false either way.
            preferences.edit().putBoolean(PRIVACY_PREFER, false).apply();
        }
    }

    public static boolean isAgreed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean hasAgreed = false;
        if (preferences != null) {
            // An absent key reads as false, so a fresh install counts as not agreed.
            hasAgreed = preferences.getBoolean(PRIVACY_PREFER, false);
        }
        return hasAgreed;
    }

}
