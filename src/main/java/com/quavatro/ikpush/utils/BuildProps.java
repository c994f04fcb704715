/*
 * Reads Android system properties and reports which vendor ROM the device runs, along with its
 * version string. getProp first asks android.os.SystemProperties through reflection, falls back to
 * running the getprop command when that yields nothing, and caches each answer per property name.
 * getRom probes four vendor version properties in a fixed order and falls back to stock Android
 * with the SDK level. getRomInfo combines that with brand and model in a lazily built RomInfo,
 * which is then reused.
 */
package com.quavatro.ikpush.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BuildProps {

    public static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    public static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    public static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    public static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_ANDROID = "ANDROID";
    /**
     * Cache of looked-up properties, guarded by lock. Empty results are stored too, so a property
     * absent on this device is probed only once.
     */
    public static final Map<String, String> sProperties = new HashMap<>();
    public static final Object lock = new Object();

    @NonNull
    public static String getProp(@NonNull final String property) {
        synchronized (lock) {
            if (sProperties.containsKey(property)) {
                return sProperties.get(property);
            }
        }
        // The lock is not held during the lookup, so two threads may resolve the same property at
        // once; both store the same key and the later put wins.
        String value = getPropQuickly(property);
        if (TextUtils.isEmpty(value)) {
            value = getPropSlowly(property);
        }
        synchronized (lock) {
            sProperties.put(property, value);
            return value;
        }
    }

    @NonNull
    public static String getPropQuickly(@NonNull final String property) {
        String propertyValue = "";
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[]{String.class, String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[]{property, ""};
            // With the empty default, an unset property comes back as "", and any reflection
            // failure also leaves "".
            propertyValue = (String) get.invoke(null, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return propertyValue;
    }

    @NonNull
    public static String getPropSlowly(@NonNull final String property) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + property);
            // Waits for the process to exit before reading its output, blocking the calling thread
            // in the meantime.
            p.waitFor();
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first line is returned, and readLine gives null when the command printed
            // nothing.
            line = input.readLine();
            return line;
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            return "";
        } finally {
            closeQuietly(input);
        }
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public static Pair<String, String> getRom() {
        // dict keeps insertion order, so the probes run EMUI, MIUI, OPPO, VIVO, and the first
        // property with a non-empty value decides the ROM. For example, a device that sets only
        // ro.vivo.os.version to X yields (VIVO, X).
        final Map<String, String> brands = CollectionUtils.dict(
                CollectionUtils.pair(KEY_VERSION_EMUI, ROM_EMUI),
                CollectionUtils.pair(KEY_VERSION_MIUI, ROM_MIUI),
                CollectionUtils.pair(KEY_VERSION_OPPO, ROM_OPPO),
                CollectionUtils.pair(KEY_VERSION_VIVO, ROM_VIVO)
        );
        for (Map.Entry<String, String> entry : brands.entrySet()) {
            final String brand = entry.getValue();
            final String prop = entry.getKey();
            String value = getProp(prop);
            if (!TextUtils.isEmpty(value)) {
                return CollectionUtils.pair(brand, value);
            }
        }
        // Reached when no vendor property is set; e.g. on SDK 30 the result is (ANDROID, V30).
        return CollectionUtils.pair(ROM_ANDROID, "V" + Build.VERSION.SDK_INT);
    }

    /**
     * Built lazily without a lock, so concurrent first calls may each build one and the last write
     * wins; after that every caller gets the same instance.
     */
    public volatile static RomInfo sRomInfo = null;

    @NonNull
    public static RomInfo getRomInfo() {
        if (sRomInfo != null) {
            return sRomInfo;
        }

        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        final Pair<String, String> rom = getRom();
        final String name = rom.first;
        final String version = rom.second;

        return sRomInfo = new RomInfo(brand, model, name, version);
    }

    /**
     * Brand, model, ROM name and version are fixed at construction. support_vivo_intent starts at
     * 1, and support_opush stays 0 until setSupportOpush sets it.
     */
    public static final class RomInfo implements Serializable {
        public final String brand;
        public final String model;
        public final String rom;
        public final String version;
        public int support_vivo_intent;//是否支持vivo通道
        public int support_opush;//是否支持oppo通道

        public void setSupportOpush(int supportOpush) {
            this.support_opush = supportOpush;
        }

        private RomInfo(final String brand, final String model, final String rom, final String version) {
            this.brand = brand;
            this.model = model;
            this.rom = rom;
            this.version = version;

            this.support_vivo_intent = 1;
        }
    }
}
