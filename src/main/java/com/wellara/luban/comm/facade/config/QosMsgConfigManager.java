/*
 * Persists two QoS message timings, a cache timeout and a first-ack interval, as longs in one
 * SharedPreferences file under separate keys. Both stores are built at class load from the app
 * context, with int defaults of 600 and 5 that getLong widens. The update methods write only
 * positive values that differ from what get returns. The getters return the stored value or the
 * default.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

/**
 * QOS消息管理工具，比如当QOS消息重发消息时间间隔变化时。
 */
public class QosMsgConfigManager {
    private static final QosMsgTimeoutStore qosMsgTimeoutStore = new QosMsgTimeoutStore(ConfigurationManager.getAppContext(), 10 * 60);
    private static final QosMsgAckIntervalStore qosMsgAckIntervalStore = new QosMsgAckIntervalStore(ConfigurationManager.getAppContext(), 5);

    /**
     * Writes only when cacheTimeout is positive and differs from get; passing 600 with nothing
     * stored skips the write, since get already returns the default 600.
     */
    public static void updateCacheTimeout(long cacheTimeout) {
        //更新消息缓存时间
        if (cacheTimeout > 0 && qosMsgTimeoutStore.get() != cacheTimeout) {
            qosMsgTimeoutStore.set(cacheTimeout);
        }
    }

    /**
     * Same rule as updateCacheTimeout: a value of 0 or below, or one equal to the current value,
     * leaves storage untouched.
     */
    public static void updateQosAckInterval(long qosAckInterval) {
        //更新Qos消息首次Ack时间
        if (qosAckInterval > 0 && qosMsgAckIntervalStore.get() != qosAckInterval) {
            qosMsgAckIntervalStore.set(qosAckInterval);
        }
    }

    public static long getQosAckInterval() {
        //首次ack的时间
        return qosMsgAckIntervalStore.get();
    }

    public static long getCacheTimeout() {
        //消息缓存的时间
        return qosMsgTimeoutStore.get();
    }

    /**
     * Both stores open the same file, so this clear removes the ack interval as well.
     */
    public static void cleanCache() {
        qosMsgTimeoutStore.clearCache();
    }

    /**
     * QOS消息缓存时长
     */
    private static class QosMsgTimeoutStore {
        private static final String KEY_CACHE_TIMEOUT = "cache_timeout";
        private static final String DEFAULT_NAME = "Qos_Msg_Timeout_Store";
        private final SharedPreferences pref;
        private final String key;
        private final int defaultValue;

        public QosMsgTimeoutStore(Context context, int defaultValue) {
            this.key = KEY_CACHE_TIMEOUT;
            this.pref = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.defaultValue = defaultValue;
        }

        public void set(long value) {
            // No range check here; the update methods in this class filter out non-positive values
            // first.
            this.pref.edit().putLong(key, value).apply();
        }

        public long get() {
            return this.pref.getLong(key, defaultValue);
        }

        public void clearCache() {
            this.pref.edit().clear().commit();
        }
    }

    /**
     * QOS消息ack时间间隔
     */
    private static class QosMsgAckIntervalStore {
        /**
         * Reuses the timeout store's file name, so both keys live in one file.
         */
        private static final String DEFAULT_NAME = QosMsgTimeoutStore.DEFAULT_NAME;
        private static final String KEY_ACK_INTERVAL = "qos_ack_interval";
        private final SharedPreferences pref;
        private final String key;
        private final int defaultValue;

        public QosMsgAckIntervalStore(Context context, int defaultValue) {
            key = KEY_ACK_INTERVAL;
            pref = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.defaultValue = defaultValue;
        }

        public void set(long value) {
            this.pref.edit().putLong(key, value).apply();
        }

        public long get() {
            return this.pref.getLong(key, defaultValue);
        }

        public void clearCache() {
            // Clears the whole shared file, including the cache timeout key; commit writes
            // synchronously.
            this.pref.edit().clear().commit();
        }

    }
}
