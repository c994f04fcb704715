/*
 * Keeps backup URLs in SharedPreferences and hands out one at random. update gives a non-empty
 * array to the private store, which saves it as a comma-joined string and caches the array. get
 * uses the cache or splits the saved string, then picks an entry at random. cleanCache wipes both
 * the file and the cache.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import java.util.Arrays;
import java.util.Random;

public class HttpBackManager {
    private static final String TAG = "HttpBackManager";
    /**
     * The store is built when the class is first used, so the app context must be ready by then.
     */
    private static final HttpBackStore STORE = new HttpBackStore(ConfigurationManager.getAppContext(),
            "httpBack", "single_backup_uri");
    private static final Random NEXT = new Random();

    public static void update(String[] backs) {
        if (backs == null || backs.length < 1) return;
        ConnLog.d(TAG, "HttpBackManager set -> " + Arrays.toString(backs));
        STORE.set(backs);
    }

    public static String get() {
        String[] backs = STORE.get();
        if (backs == null || backs.length < 1) {
            return null;
        }
        // nextInt(n) yields 0 to n-1, so each entry is equally likely.
        String back = backs[NEXT.nextInt(backs.length)];
        ConnLog.d(TAG, "HttpBackManager get -> " + back);
        return back;
    }

    public static void cleanCache() {
        STORE.cleanCache();
    }

    private static class HttpBackStore {
        private final SharedPreferences httpBackStore;
        private final String key;
        private volatile String[] backUrls;

        public HttpBackStore(Context context, String name, String key) {
            httpBackStore = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.key = key;
        }

        public void set(String[] backUrls) {
            StringBuilder builder = new StringBuilder();
            // Empty or null entries are skipped and each kept URL gets a trailing comma, so {"a",
            // "", "b"} is stored as "a,b,".
            for (String url : backUrls) {
                if (!TextUtils.isEmpty(url)) {
                    builder.append(url);
                    builder.append(',');
                }
            }
            String value = builder.toString();
            if (TextUtils.isEmpty(value)) return;
            // If the joined string matches what is already stored, nothing is written and the
            // in-memory array is left as it was.
            if (!httpBackStore.getString(key, "").equals(value)) {
                httpBackStore.edit().putString(key, value).apply();
            } else {
                return;
            }
            synchronized (this) {
                this.backUrls = backUrls;
            }
        }

        public String[] get() {
            synchronized (this) {
                if (backUrls != null) return backUrls;
            }
            String value = httpBackStore.getString(key, null);
            if (TextUtils.isEmpty(value)) return null;
            // split drops trailing empty strings, so the stored "a,b," comes back as two entries,
            // not three.
            String[] backs = value.split(",");
            synchronized (this) {
                backUrls = backs;
            }
            return backs;
        }

        public void cleanCache() {
            // clear removes every key in the "httpBack" file, and commit writes the change before
            // returning.
            httpBackStore.edit().clear().commit();
            synchronized (this) {
                backUrls = null;
            }
        }
    }
}
