/*
 * Persists a single int session value in its own SharedPreferences file, with 0 meaning none.
 * updateSession ignores 0 and writes only when the value changes, getSession returns 0 if nothing
 * is stored, and cleanCache removes it. The static store is built at class load from the app
 * context.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

/**
 * session缓存，值为0时不更新
 */
public class SessionCacheManager {
    public static final SessionStore sessionStore = new SessionStore(
            ConfigurationManager.getAppContext(), "session", 0);

    public static void updateSession(int session) {
        if (session == 0) {
            return;
        }
        // Negative values are accepted; only 0 is filtered out.
        if (sessionStore.get() != session) {
            sessionStore.set(session);
        }
    }

    public static int getSession() {
        return sessionStore.get();
    }

    public static void cleanCache() {
        sessionStore.clearCache();
    }

    /**
     * 保存session的地方
     */
    public static class SessionStore {
        private static final String DEFAULT_NAME = "Connection_Session";
        private final SharedPreferences pref;
        private final String key;
        private final int defaultValue;

        public SessionStore(Context context, String key, int defaultValue) {
            this.pref = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public void set(int value) {
            // apply persists asynchronously, while get sees the new value at once.
            this.pref.edit().putInt(key, value).apply();
        }

        public int get() {
            return this.pref.getInt(key, defaultValue);
        }

        public void clearCache() {
            // commit writes synchronously, after which get returns the default 0.
            this.pref.edit().clear().commit();
        }
    }
}
