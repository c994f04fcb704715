/*
 * Stores a gid string per business type and user id in a SharedPreferences file opened on first
 * use. get returns a new lightweight handle bound to a type, while every handle shares one static
 * GidStore. Its keys combine a fixed prefix, the type and the uid. cleanAllCache wipes the file
 * for every type.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

/**
 * 各个业务组件的gid都在这里了
 */
public class GidCacheManager {
    private final String mType;

    private static final GidStore gidStore = new GidStore("conn_gid", null);

    public static GidCacheManager get(String type) {
        return new GidCacheManager(type);
    }

    public static void cleanAllCache() {
        gidStore.clearCache();
    }

    private GidCacheManager(String type) {
        this.mType = type;
    }

    public void updateGid(long uid, String gid) {
        String key = getKey(uid);
        String oldValue = gidStore.get(key);
        // gid is dereferenced here, so it must not be null. A missing old value is null and
        // compares unequal, so the first write for a key always happens.
        if (!gid.equals(oldValue)) {
            gidStore.set(key, gid);
        }
    }

    public String getGid(long uid) {
        String key = getKey(uid);
        return gidStore.get(key);
    }

    /**
     * With the store prefix added, type chat and uid 42 become the key conn_gid-chat-42.
     */
    private String getKey(long uid) {
        return mType + "-" + uid;
    }

    private static class GidStore {
        private static final String DEFAULT_NAME = "Connection_Gid_Store";
        private volatile SharedPreferences pref;
        private final String mStoreKey;
        private final String defaultValue;

        public GidStore(String key, String defaultValue) {
            this.mStoreKey = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Double-checked on a volatile field, so the app context is needed only on first access,
         * not at class load.
         */
        private void prepare() {
            if (pref != null) return;
            synchronized (this) {
                if (pref != null) return;
                this.pref = ConfigurationManager.getAppContext().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            }
        }

        public void set(String key, String value) {
            prepare();
            // commit writes synchronously on the calling thread.
            this.pref.edit().putString(getRealKey(key), value).commit();
        }

        public String get(String key) {
            prepare();
            // Returns null when the key is absent, since the default is null.
            return this.pref.getString(getRealKey(key), defaultValue);
        }

        private String getRealKey(String key) {
            return mStoreKey + "-" + key;
        }

        public void clearCache() {
            prepare();
            this.pref.edit().clear().commit();
        }
    }
}
