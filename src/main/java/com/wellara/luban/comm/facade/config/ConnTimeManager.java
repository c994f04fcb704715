/*
 * Persists connection timing values in one SharedPreferences file, each under its own key with a
 * default and a shared range check. Each static ConnectionTimeStore is built at class load from
 * ConfigurationManager's app context, so that context must be available before this class is first
 * touched. updateTimeout writes incoming values only when they are positive and differ from what
 * get returns, and the store itself drops anything outside 1 to 100. cleanCache wipes the whole
 * file, not just one key.
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

import xin.banana.base.Predicate;

public class ConnTimeManager {
    /**
     * Accepts 1 through 100 inclusive; set and get both apply it, so a value outside this range is
     * never stored through set or returned by get.
     */
    private static final Predicate<Integer> Validator = new Predicate<Integer>() {
        @Override
        public boolean test(Integer integer) {
            return integer > 0 && integer <= 100;
        }
    };
    public static final ConnectionTimeStore ConnectTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "connect", 10, Validator);
    public static final ConnectionTimeStore HandshakeTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "handshake", 10, Validator);
    public static final ConnectionTimeStore LoginTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "login", 10, Validator);
    public static final ConnectionTimeStore HeartbeatInterval = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "heartbeat-interval", 10, Validator);
    public static final ConnectionTimeStore SubscribeTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "subscribe", 10, Validator);
    /**
     * The backup timeouts default to 5 and 100; 100 sits at the validator's upper bound, so that
     * one can be lowered but never raised.
     */
    public static final ConnectionTimeStore HttpBackConnTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "http_back_conn_timeout", 5, Validator);
    public static final ConnectionTimeStore HttpBackReadTimeout = new ConnectionTimeStore(ConfigurationManager.getAppContext(),
            "http_back_read_timeout", 100, Validator);

    /**
     * Parameters map by position: hi to heartbeat interval, ct to connect, ht to handshake. A zero
     * or negative argument leaves that value unchanged, and one above 100 passes the check here
     * but set then drops it, so ct = 150 keeps the old connect timeout.
     */
    public static void updateTimeout(int hi, int ct, int ht, int loginTimeout,
                                     int subscribeTimeout,
                                     int backupConnectTimeout,
                                     int backupReadTimeout) {
        if (hi > 0 && HeartbeatInterval.get() != hi) {
            HeartbeatInterval.set(hi);
        }
        if (ct > 0 && ConnectTimeout.get() != ct) {
            ConnectTimeout.set(ct);
        }
        if (ht > 0 && HandshakeTimeout.get() != ht) {
            HandshakeTimeout.set(ht);
        }
        if (loginTimeout > 0 && LoginTimeout.get() != loginTimeout) {
            LoginTimeout.set(loginTimeout);
        }
        if (subscribeTimeout > 0 && SubscribeTimeout.get() != subscribeTimeout) {
            SubscribeTimeout.set(subscribeTimeout);
        }
        if (backupConnectTimeout > 0 && HttpBackConnTimeout.get() != backupConnectTimeout) {
            HttpBackConnTimeout.set(backupConnectTimeout);
        }
        if (backupReadTimeout > 0 && HttpBackReadTimeout.get() != backupReadTimeout) {
            HttpBackReadTimeout.set(backupReadTimeout);
        }
    }

    public static void cleanCache() {
        // Every store opens the same Connection_Time file, so clearing through ConnectTimeout
        // removes all seven keys and later get calls fall back to their defaults.
        ConnectTimeout.cacheCache();
    }

    /**
     * 连接时间缓存
     */
    public static class ConnectionTimeStore {
        private static final String DEFAULT_NAME = "Connection_Time";
        private final SharedPreferences pref;
        private final String key;
        private final int defaultValue;
        private final Predicate<Integer> validator;

        public ConnectionTimeStore(Context context, String key, int defaultValue, Predicate<Integer> validator) {
            this.pref = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public void set(int value) {
            // Out-of-range values are silently dropped, not clamped.
            if (!validator.test(value)) {
                return;
            }
            // apply writes to disk asynchronously, though the value seen by get changes at once.
            this.pref.edit().putInt(key, value).apply();
        }

        public int get() {
            int value = this.pref.getInt(key, defaultValue);
            // Covers values put into the same file outside this range, e.g. a stored 0 yields the
            // default.
            if (!validator.test(value)) {
                return defaultValue;
            }
            return value;
        }

        public void cacheCache() {
            // commit writes synchronously on the calling thread.
            this.pref.edit().clear().commit();
        }
    }
}
