package app.solronor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellara.facade.InKeConnFacade;

import net.calnovan.ConnLogger;

import java.util.Arrays;
import java.util.Random;

public class HttpBackManager {
    public static final UriStore store = new UriStore(InKeConnFacade.getContext(), "httpBack", "single_backup_uri");
    public static final Random random = new Random();

    public static void set(String[] uriArray) {
        if (uriArray != null && uriArray.length >= 1) {
            ConnLogger.warn("HttpBackManager", "HttpBackManager set -> " + Arrays.toString(uriArray));
            store.save(uriArray);
        }
    }

    public static String get() {
        String[] uriArray = store.load();
        String uri = null;
        if (uriArray != null && uriArray.length >= 1) {
            uri = uriArray[random.nextInt(uriArray.length)];
            ConnLogger.warn("HttpBackManager", "HttpBackManager get -> " + uri);
        }

        return uri;
    }

    public static void clear() {
        store.clear();
    }

    public static class UriStore {
        public SharedPreferences prefs;
        public String key;
        public volatile String[] cache;

        public UriStore(Context context, String prefsName, String key) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            this.key = key;
        }

        public void save(String[] uriArray) {
            StringBuilder sb = new StringBuilder();
            String[] uris = uriArray;
            int count = uriArray.length;

            for (int index = 0; index < count; ++index) {
                String uri = uris[index];
                if (!TextUtils.isEmpty(uri)) {
                    sb.append(uri).append(",");
                }
            }

            String newUris = sb.toString();
            if (!TextUtils.isEmpty(newUris)) {
                String oldUris = prefs.getString(key, "");
                if (!oldUris.equals(newUris)) {
                    prefs.edit().putString(key, newUris).apply();
                    synchronized (this) {
                        cache = uriArray;
                    }
                }
            }
        }

        public String[] load() {
            synchronized (this) {
                if (cache != null) {
                    return cache;
                }
            }

            String uris = prefs.getString(key, null);
            if (TextUtils.isEmpty(uris)) {
                return null;
            }
            String[] uriArray = uris.split(",");
            synchronized (this) {
                cache = uriArray;
                return cache;
            }
        }

        @SuppressLint({"ApplySharedPref"})
        public void clear() {
            prefs.edit().clear().commit();
        }
    }
}
