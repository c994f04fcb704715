/*
 * Reads Android system properties through reflection and queries a vivo permission manager. The
 * hidden SystemProperties.get(String) is looked up once into a static field, and getSystemProperty
 * invokes it, trims the result and returns null on any failure. isVivoRom builds on that.
 * needAskLocationPermissionVivo6 reflects into vivo security classes, checking the monitored app
 * list before the trusted one, and lets reflection errors reach the caller.
 */
package com.quavatro.ingkee.tracker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemInfoUtils {
    public static final String SYSTEM_VERSION_VIVO = "ro.vivo.os.version";
    /**
     * Resolved once at class initialisation; if the lookup fails it stays null and every
     * getSystemProperty call returns null.
     */
    public static final Method getStringPropertyMethod = getStringPropertyMethod();

    @SuppressLint("PrivateApi")
    public static Method getStringPropertyMethod() {
        Class systemPropertyCls = null;
        try {
            // If loading by name fails, the system class loader is tried before giving up with
            // null.
            systemPropertyCls = Class.forName("android.os.SystemProperties");
        } catch (Exception e) {
            try {
                systemPropertyCls =
                        ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
        try {
            Method get = systemPropertyCls.getMethod("get",
                    String.class);
            return get;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSystemProperty(String property) {
        String ret = null;
        if (getStringPropertyMethod != null) {
            try {
                // The target method is static, so the receiver is null; any reflective or cast
                // error leaves ret null instead of propagating.
                ret = (String) getStringPropertyMethod.invoke(null, property);
                if (ret != null) {
                    ret = ret.trim();
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public static boolean isVivoRom() {
        // True only when the version property exists and is non-empty after trimming.
        return !TextUtils.isEmpty(getSystemProperty(SYSTEM_VERSION_VIVO));
    }

    /**
     * 判断vivo系统上是否需要询问定位权限
     */
    public static boolean needAskLocationPermissionVivo6(Context content) throws Exception {
        // Returns true when the app should be asked, and false when it is trusted or its monitored
        // location result differs from the warning value. It throws when any reflective step
        // fails.
        String pPackageName = content.getPackageName();

        Class<?> vpmClz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
        Method fetchVPMMethod = vpmClz.getDeclaredMethod("getVPM", new Class<?>[]{Context.class});
        Object vpmObject = fetchVPMMethod.invoke(null, new Object[]{content});
        // A null manager becomes an exception, so the caller sees a failure rather than a silent
        // default.
        if (vpmObject == null) {
            throw new Exception("can't get VivoPermissionManager");
        }

        Method methodMonitor = vpmClz.getDeclaredMethod("getMonitorAppList");
        Method methodTrusted = vpmClz.getDeclaredMethod("getTrustedAppList");
        methodMonitor.setAccessible(true);
        methodTrusted.setAccessible(true);

        List<Object> monitorList = (List<Object>) methodMonitor.invoke(vpmObject);
        List<Object> trustedList = (List<Object>) methodTrusted.invoke(vpmObject);

        // The first non-null monitored entry whose package name equals this app's decides the
        // answer; the trusted list is then never checked.
        if (monitorList != null) {
            for (Object permissionInfo : monitorList) {
                if (permissionInfo == null)
                    continue;
                Class<?> permissionInfoClz = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");
                Field warnField = permissionInfoClz.getDeclaredField("WARNING");
                warnField.setAccessible(true);
                // The warning value is read per entry through the VivoPermissionInfo class and
                // compared with the location result below.
                int WARNING = (Integer) warnField.get(permissionInfo);

                Class<?> clz = permissionInfo.getClass();
                Field fieldPkgName = clz.getDeclaredField("mPackageName");
                fieldPkgName.setAccessible(true);
                Object pkgName = fieldPkgName.get(permissionInfo);

                if (pPackageName.equals(pkgName)) {
                    Method methodGetResult = clz.getDeclaredMethod("getPermissionResult", new Class<?>[]{int.class});
                    int PERMISSION_TYPE_LOCATION = 12;
                    methodGetResult.setAccessible(true);
                    int result = (Integer) methodGetResult.invoke(permissionInfo, new Object[]{PERMISSION_TYPE_LOCATION});
                    return result == WARNING;
                }
            }
        }

        // Reached only when no monitored entry matched; being listed as trusted means no prompt is
        // needed.
        if (trustedList != null) {
            for (Object permissionInfo : trustedList) {
                if (permissionInfo == null)
                    continue;

                Class<?> clz = permissionInfo.getClass();
                Field fieldPkgName = clz.getDeclaredField("mPackageName");
                fieldPkgName.setAccessible(true);
                Object pkgName = fieldPkgName.get(permissionInfo);

                if (pPackageName.equals(pkgName)) {
                    return false;
                }
            }
        }

        // An app found in neither list, or with both lists null, is reported as needing the
        // prompt.
        return true;
    }
}
