/*
 * Keeps lists of connection addresses per type string, both in a concurrent in-memory map and in a
 * private SharedPreferences file named "connection". IpManager's static methods forward to one
 * shared ConnAddressStore. A save puts the list in the map and then writes its IPv6 entries as
 * JSON and its IPv4 entries as "ip:port:time;" text. A load returns the map entry if there is one;
 * otherwise it rebuilds the list from preferences (IPv6 first, then IPv4), shuffles it and caches
 * it. The overloads without a type use "tcp".
 */
package com.wellara.luban.comm.facade.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.quavatro.ingkee.json.Jsons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务方获取连接服务ip的地方
 */
public class IpManager {
    private static final String TAG = "IpManager";
    /**
     * Built during class initialization, so ConfigurationManager must already have an app context
     * the first time IpManager is used.
     */
    private static final ConnAddressStore hostStore = new ConnAddressStore(ConfigurationManager.getAppContext());

    public static void updateUaRemoteHost(String uaId, List<ConnSocketAddress> hosts) {
        // An empty list returns without touching stored addresses, so this method can never clear
        // a type; a null list throws here, unlike the deprecated overload.
        if (hosts.isEmpty()) {
            return;
        }
        ConnLog.i(TAG, "更新用户链接地址 host: " + hosts);
        hostStore.save(uaId, hosts);
    }

    public static List<ConnSocketAddress> address(String uaId) {
        // The returned list is the same object held in the cache, so changing it changes what
        // later calls see.
        List<ConnSocketAddress> ret = hostStore.load(uaId);
        if (ret.size() < 1) {
            ConnLog.w(TAG, String.format("用户链接地址为空，未获取到地址(type=%s)", uaId));
        }
        return ret;
    }

    public static boolean isEmpty(String uaId) {
        // Loading to test emptiness also fills the cache for this type.
        return hostStore.load(uaId).isEmpty();
    }

    @Deprecated
    public static void updateUaRemoteHost(List<ConnSocketAddress> hosts) {
        // Null-tolerant, and it stores under the "tcp" type.
        if (hosts == null || hosts.size() < 1) {
            return;
        }
        ConnLog.i(TAG, "更新用户链接地址 host: " + hosts);
        hostStore.save(hosts);
    }

    @Deprecated
    public static List<ConnSocketAddress> address() {
        List<ConnSocketAddress> ret = hostStore.load();
        if (ret.size() < 1) {
            ConnLog.w(TAG, "用户链接地址为空，未获取到地址");
        }
        return ret;
    }

    public static boolean isEmpty() {
        // Checks only the "tcp" type.
        return hostStore.isEmpty();
    }

    public static void cleanCache() {
        // Wipes every type, not one.
        hostStore.cleanCache();
    }

    /**
     * 连接地址缓存
     */
    public static class ConnAddressStore {
        private static final String DEFAULT_NAME = "connection";
        private static final String DEFAULT_SUPPORT_TYPE = "tcp";
        private static final String KEY_ADDRESS_V4 = "Connection";
        private static final String KEY_ADDRESS_V6 = "ConnectionV6";
        /**
         * ConcurrentHashMap rejects null keys and values, so a null type, or a null list passed to
         * save, throws.
         */
        private final Map<String, List<ConnSocketAddress>> mAddressCache = new ConcurrentHashMap<>();
        private final SharedPreferences innerStore;

        ConnAddressStore(Context context) {
            innerStore = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        }

        /**
         * The "tcp" type uses the bare key and any other type is prefixed, e.g. "ws" gives
         * "ws_Connection".
         */
        private String getV4Key(String type) {
            if (DEFAULT_SUPPORT_TYPE.equals(type)) {
                return KEY_ADDRESS_V4;
            }
            return type + "_" + KEY_ADDRESS_V4;
        }

        private String getV6Key(String type) {
            if (DEFAULT_SUPPORT_TYPE.equals(type)) {
                return KEY_ADDRESS_V6;
            }
            return type + "_" + KEY_ADDRESS_V6;
        }

        public void save(String type, List<ConnSocketAddress> hosts) {
            // The caller's list is cached as given, unshuffled, so later changes to it show
            // through load.
            mAddressCache.put(type, hosts);
            writeConnSocketAddressesV6(type, hosts);
            writeConnSocketAddressesV4(type, hosts);
        }

        @Deprecated
        public void save(List<ConnSocketAddress> hosts) {
            save(DEFAULT_SUPPORT_TYPE, hosts);
        }

        @Deprecated
        public List<ConnSocketAddress> load() {
            return load(DEFAULT_SUPPORT_TYPE);
        }

        public List<ConnSocketAddress> load(String type) {
            List<ConnSocketAddress> cache = mAddressCache.get(type);
            if (cache != null) {
                return cache;
            }
            List<ConnSocketAddress> res = new ArrayList<>();
            List<ConnSocketAddress> v4 = loadConnSocketAddressesV4(type);
            List<ConnSocketAddress> v6 = loadConnSocketAddressesV6(type);
            if (v6 != null && !v6.isEmpty()) {
                res.addAll(v6);
            }
            if (v4 != null && !v4.isEmpty()) {
                res.addAll(v4);
            }

            Collections.shuffle(res);
            mAddressCache.put(type, res);
            return res;
        }

        private void writeConnSocketAddressesV6(String type, List<ConnSocketAddress> addressV6s) {
            ArrayList<ConnSocketAddressV6> tmp = new ArrayList<>();
            for (ConnSocketAddress address : addressV6s) {
                if (address instanceof ConnSocketAddressV6) {
                    tmp.add((ConnSocketAddressV6) address);
                }
            }
            // Only ConnSocketAddressV6 entries are kept; with none, the empty JSON array is still
            // written.
            String newValue = Jsons.toJson(tmp);
            String key = getV6Key(type);
            String oldValue = innerStore.getString(key, "");
            // The write is skipped when unchanged, and apply() persists asynchronously.
            if (!oldValue.equals(newValue)) {
                innerStore.edit().putString(key, newValue).apply();
            }
        }

        private void writeConnSocketAddressesV4(String type, List<ConnSocketAddress> addressV4s) {
            StringBuilder sb = new StringBuilder();
            for (ConnSocketAddress address : addressV4s) {
                if (address instanceof ConnSocketAddressV4) {
                    // The stored text depends on toString giving the "ip:port[:time]" shape that
                    // loadConnSocketAddressesV4 splits.
                    sb.append(address.toString()).append(";");
                }
            }

            String newValue = sb.toString();
            String key = getV4Key(type);
            String oldValue = innerStore.getString(key, "");
            if (!oldValue.equals(newValue)) {
                innerStore.edit().putString(key, newValue).apply();
            }
        }

        private List<ConnSocketAddress> loadConnSocketAddressesV6(String type) {
            String key = getV6Key(type);
            String value = innerStore.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            // Parsed with the base-class element type, not ConnSocketAddressV6.
            ArrayList<ConnSocketAddress> addrs = (ArrayList<ConnSocketAddress>) Jsons.fromJson(value,
                    new TypeToken<ArrayList<ConnSocketAddress>>() {
                    }.getType());
            // A stored empty array counts as absent, just like a missing key.
            if (addrs == null || addrs.isEmpty()) {
                return null;
            }
            ArrayList<ConnSocketAddress> ret = new ArrayList<>(addrs);
            return ret;
        }

        // 格式：ip:port:time;
        private List<ConnSocketAddress> loadConnSocketAddressesV4(String type) {
            String key = getV4Key(type);
            String value = innerStore.getString(key, "");
            String[] addrs = value.split(";");
            List<ConnSocketAddress> retAddrV4s = null;
            for (String addr : addrs) {
                if (TextUtils.isEmpty(addr)) {
                    continue;
                }
                String[] segs = addr.split(":");
                // Entries with fewer than two ':'-separated parts are dropped silently.
                if (segs.length >= 2) {
                    // The list is created before parsing, so entries that all fail still return an
                    // empty list rather than null; load accepts either.
                    if (retAddrV4s == null) retAddrV4s = new ArrayList<>();
                    try {
                        int port = Integer.parseInt(segs[1]);
                        String pl = segs[0];
                        long ct = 0;
                        if (segs.length >= 3) {
                            ct = Long.parseLong(segs[2]);
                        }
                        ConnSocketAddress adr = new ConnSocketAddress(pl, port, ct);
                        retAddrV4s.add(adr);
                    } catch (NumberFormatException nfe) {
                        // Logs the whole stored string and skips only this entry.
                        ConnLog.w(TAG, "addressV4 parse failed: " + value);
                    }
                }
            }
            return retAddrV4s;
        }

        public void cleanCache() {
            mAddressCache.clear();
            // commit() clears synchronously and removes the keys of all types.
            innerStore.edit().clear().commit();
        }

        public boolean isEmpty() {
            // Only the "tcp" type is checked, and this also caches it.
            return load(DEFAULT_SUPPORT_TYPE).isEmpty();
        }

    }

}
