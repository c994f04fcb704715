package com.quavatro.ingkee.base.utils.io;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quavatro.ingkee.base.utils.GlobalContext;

/**
 * A value kept in SharedPreferences under one key; the app's default preferences unless others are given.
 */
public class PreferenceStore {

    public static StringStore ofString(String key, String defaultValue) {
        return new StringStore(null, key, defaultValue);
    }

    public static StringStore ofString(SharedPreferences preferences, String key, String defaultValue) {
        return new StringStore(preferences, key, defaultValue);
    }

    public static class StringStore {
        private final SharedPreferences preferences;
        private final String key;
        private final String defaultValue;

        StringStore(SharedPreferences preferences, String key, String defaultValue) {
            this.preferences = preferences;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        private SharedPreferences preferences() {
            return preferences != null ? preferences
                    : PreferenceManager.getDefaultSharedPreferences(GlobalContext.getAppContext());
        }

        public String get() {
            return preferences().getString(key, defaultValue);
        }

        public void set(String value) {
            preferences().edit().putString(key, value).apply();
        }

        public void clear() {
            preferences().edit().remove(key).apply();
        }
    }
}
