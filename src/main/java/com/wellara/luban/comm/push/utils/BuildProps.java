/*
 * Detects the vendor ROM and reads system properties. getRomInfo builds one RomInfo from Build
 * fields and getRom, which probes vendor version properties through getProp. getProp caches each
 * lookup in sProperties under lock, trying the SystemProperties API by reflection first and then
 * the getprop shell command.
 */
package com.wellara.luban.comm.push.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BuildProps {

    /**
     * Device and ROM snapshot whose four identity fields are final; support_opush stays 0 until
     * setSupportOpush, and the constructor sets support_vivo_intent to 1.
     */
    public static final class RomInfo implements Serializable {
        public final String brand;
        public final String model;
        public final String rom;
        public final String version;
        public int support_opush;
        public int support_vivo_intent;

        private RomInfo(String brand, String model, String rom, String version) {
            this.brand = brand;
            this.model = model;
            this.rom = rom;
            this.version = version;
            this.support_vivo_intent = 1;
        }

        public void setSupportOpush(int value) {
            this.support_opush = value;
        }
    }

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";


    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_ANDROID = "ANDROID";

    private static volatile RomInfo sRomInfo;
    private static final Map<String, String> sProperties = new HashMap<>();
    private static final Object lock = new Object();

    /**
     * The null check is unsynchronized, so concurrent first calls may each build a RomInfo; later
     * calls reuse the stored one.
     */
    public static RomInfo getRomInfo() {
        if (sRomInfo != null) {
            return sRomInfo;
        }

        String brand = Build.BRAND;
        String model = Build.MODEL;
        Pair<String, String> rom = getRom();
        String romType = rom.first;
        String version = rom.second;
        sRomInfo = new RomInfo(brand, model, romType, version);
        return sRomInfo;
    }

    private static Pair<String, String> getRom() {
        Map<String, String> keys = CollectionUtils.dict(
                CollectionUtils.pair(KEY_VERSION_EMUI, ROM_EMUI),
                CollectionUtils.pair(KEY_VERSION_MIUI, ROM_MIUI),
                CollectionUtils.pair(KEY_VERSION_OPPO, ROM_OPPO),
                CollectionUtils.pair(KEY_VERSION_VIVO, ROM_VIVO)
        );

        // Keys are probed in the insertion order dict keeps, EMUI, MIUI, OPPO, then VIVO, and the
        // first non-empty value wins; a set ro.miui.ui.version.name gives (MIUI, its value).
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            String key = entry.getKey();
            String name = entry.getValue();

            String version = getProp(key);
            if (!TextUtils.isEmpty(version)) {
                return CollectionUtils.pair(name, version);
            }
        }
        // No vendor property was found, so the SDK level is used; SDK_INT 30 gives (ANDROID,
        // "V30").
        return CollectionUtils.pair(ROM_ANDROID, "V" + Build.VERSION.SDK_INT);
    }

    public static String getProp(String name) {
        // Only map access is locked, and lookups run outside it, so two threads missing the same
        // key may both query it.
        synchronized (lock) {
            if (sProperties.containsKey(name)) {
                return sProperties.get(name);
            }
        }

        String value = getPropQuickly(name);
        if (TextUtils.isEmpty(value)) {
            value = getPropSlowly(name);
        }

        // Every result is cached, including "" or null, so a property that is missing on the first
        // read is never queried again.
        synchronized (lock) {
            sProperties.put(name, value);
        }
        return value;
    }


    private static String getPropQuickly(String property) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            // Any Throwable, such as a missing class or refused reflection, is printed, and the
            // method returns "".
            return (String) method.invoke(null, property, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getPropSlowly(String property) {
        String line = "";
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + property);
            // Waits for getprop to exit, then returns only the first output line; readLine gives
            // null when there is no output.
            process.waitFor();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = bufferedReader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(bufferedReader);
        }
        return line;
    }


    /**
     * Null is ignored, and an IOException from close is printed, not thrown.
     */
    public static void closeQuietly(Closeable io) {
        if (io != null) {
            try {
                io.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
