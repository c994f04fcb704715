/*
 * Reads Android system properties through the hidden SystemProperties.get method, which is looked
 * up once by reflection and kept in a static field. On top of it sit three checks: a vivo ROM test
 * based on a version property, a reflective query of the vivo permission manager that decides
 * whether location permission must be requested, and a debuggable-build test for the current
 * application.
 */
package com.quavatro.ingkee.atom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemInfoUtils {

	public static final String SYSTEM_VERSION_VIVO = "ro.vivo.os.version";

	/**
	 * Tries Class.forName first and falls back to the system class loader. Returns null if neither
	 * finds the class, and also null if the get(String) method is missing.
	 */
	@SuppressLint("PrivateApi")
	public static Method getStringPropertyMethod() {
		Method getString = null;
		Class<?> SystemProperties = null;
		try {
			SystemProperties = Class.forName("android.os.SystemProperties");
		} catch (Exception e) {
			try {
				SystemProperties = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
			} catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}
		}

		try {
			getString = SystemProperties.getMethod("get", String.class);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return getString;
	}

	/**
	 * Resolved once when the class is initialised; when it is null, every getSystemProperty call
	 * returns null.
	 */
	public static final Method getStringPropertyMethod = getStringPropertyMethod();

	public static String getSystemProperty(String key) {
		String property = null;
		if (getStringPropertyMethod != null) {
			try {
				// The call is static, with a null receiver. Any failure is swallowed and leaves
				// the result null, and a value that is found is trimmed.
				property = (String) getStringPropertyMethod.invoke(null, key);
				if (property != null) {
					property = property.trim();
				}
			} catch (Exception e) {
			}
		}
		return property;
	}

	public static boolean isVivoRom() {
		// The ROM counts as vivo when the version property is non-empty; a missing property or a
		// failed lookup gives false.
		return !TextUtils.isEmpty(getSystemProperty(SYSTEM_VERSION_VIVO));
	}

    public static boolean needAskLocationPermissionVivo6(Context context) throws Exception {
        // 仅当Android API等于22或者23时，且为vivo操作系统时需要做特殊处理。
        if (context == null) {
            throw new Exception("context can't be null");
        }

        // Only API 22 or 23 (M) on a vivo ROM goes on to the reflective checks; every other case
        // answers false.
        if (!isVivoRom()
                || (Build.VERSION.SDK_INT != Build.VERSION_CODES.M && Build.VERSION.SDK_INT != 22)) {
            // 如果不是vivo系统或者操作系统版本不在5到6之间，则不需检测
            return false;
        }

        String pkgName = context.getPackageName();

        // From here on, any missing class, method or field throws out of this method to the
        // caller.
        @SuppressLint("PrivateApi") Class<?> objectClazz = Class.forName("com.vivo.services.security.client.VivoPermissionManager");
        Method methodObject = objectClazz.getDeclaredMethod("getVPM", new Class[]{Context.class});
        Object objectInst = methodObject.invoke(null, context);
        if (objectInst == null) {
            // 返回null表示手机无权限管理器
            throw new Exception("can't get VivoPermissionManager");
        }
        Method methodWarning = objectClazz.getDeclaredMethod("getMonitorAppList");
        Method methodTrusted = objectClazz.getDeclaredMethod("getTrustedAppList");

        methodWarning.setAccessible(true);
        methodTrusted.setAccessible(true);

        List<?> warningList = (List<?>) methodWarning.invoke(objectInst);
        List<?> trustedList = (List<?>) methodTrusted.invoke(objectInst);

        Field fieldWarning;
        Field fieldPkgInfo;

        if (warningList != null) {

            for (Object warning : warningList) {

                if (warning == null) {
                    continue;
                }

                @SuppressLint("PrivateApi") Class<?> clazzInfo = Class.forName("com.vivo.services.security.client.VivoPermissionInfo");

                fieldWarning = clazzInfo.getDeclaredField("WARNING");
                fieldWarning.setAccessible(true);
                // This WARNING field value is later compared with this app's permission result to
                // decide the answer.
                int status = (Integer) fieldWarning.get(warning); //get warning state

                Class<?> infoClazz = warning.getClass();
                fieldPkgInfo = infoClazz.getDeclaredField("mPackageName");
                fieldPkgInfo.setAccessible(true);

                if (pkgName.equals(fieldPkgInfo.get(warning))) {
                    Method methodRequest = infoClazz.getDeclaredMethod("getPermissionResult", new Class[]{int.class});
                    methodRequest.setAccessible(true);
                    // The first warning entry whose package matches decides the answer: true when
                    // the result for the argument 12 equals the WARNING value.
                    int access = (Integer) methodRequest.invoke(warning, new Object[]{12}); //get request result
                    return access == status;
                }
            }
        }

        // Reached only when no warning entry matched. A matching trusted entry means no request is
        // needed, and an app in neither list needs one.
        if (trustedList != null) {

            for (Object trusted : trustedList) {

                if (trusted == null) {
                    continue;
                }

                Class<?> infoClazz = trusted.getClass();

                fieldPkgInfo = infoClazz.getDeclaredField("mPackageName");
                fieldPkgInfo.setAccessible(true);

                if (pkgName.equals(fieldPkgInfo.get(trusted))) {
                    return false;
                }
            }
        }

        return true;
    }


	/**
	 * @return 当前应用是否为可调试的版本
	 */
	public static boolean isDebuggable() {
		try {
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			// Gets the current Application from ActivityThread by reflection. A null context or
			// any reflection failure reports false.
			Context context = (Context) activityThread.getMethod("currentApplication").invoke(null);
			return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			return false;
		}
	}
}
