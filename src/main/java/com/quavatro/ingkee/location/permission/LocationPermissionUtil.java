/*
 * Checks location and storage permission state across Android versions, and opens a settings
 * screen where the user can change it. Below API 19 the location checks always pass. On 19–22 they
 * query app ops through checkAppOp, where 0 means allowed. From 23 on they use
 * safePermissionCheck, where 0 means granted. The strict check needs fine location on 23+, while
 * the loose check accepts fine or coarse. gotoPermission routes Xiaomi and Redmi devices to the
 * MIUI editor and all other devices to the app-details screen.
 */
package com.quavatro.ingkee.location.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

import androidx.core.content.ContextCompat;

public class LocationPermissionUtil {
    public static final String CHECK_OP = "checkOp";
    /**
     * These match AppOpsManager's op codes for coarse and fine location; the permission checks
     * below pass the literals 0 and 1.
     */
    public static final int OP_COARSE_LOCATION = 0;
    public static final int OP_FINE_LOCATION = 1;

    public static boolean atLeastAndroid19() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean atLeastAndroid23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * A held permission returns 0 (PERMISSION_GRANTED); any exception becomes -1, the same value
     * as PERMISSION_DENIED, so callers treat it as not granted.
     */
    public static int safePermissionCheck(Context context, String perm) {
        try {
            return ContextCompat.checkSelfPermission(context, perm);
        } catch (Exception e) {
            return -1;
        }
    }

    // Calls AppOpsManager.checkOp reflectively; -1 when it cannot be queried.
    public static int checkAppOp(Context context, int op) {
        int result = -1;
        if (atLeastAndroid19()) {
            // If the service comes back null, getClass throws inside the try, and the result stays
            // -1.
            Object appOpsManager = context.getSystemService("appops");
            try {
                Class appOpsManagerClass = appOpsManager.getClass();
                // checkOp(int, int, String) is looked up by signature; if it is missing or
                // inaccessible, the Throwable catch yields -1.
                Method checkOpMethod = appOpsManagerClass.getDeclaredMethod(CHECK_OP, new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                result = (Integer) checkOpMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()), context.getPackageName()});
            } catch (Throwable th) {
                result = -1;
            }
        }
        return result;
    }

    public static Intent getAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(268435456);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return localIntent;
    }

    /**
     * Tries two security-center activities in turn and falls back to the app-details screen; that
     * last start is not guarded, so it can still throw.
     */
    public static void gotoMiuiPermission(Context context) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.addFlags(268435456);
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent2 = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent2.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent2.putExtra("extra_pkgname", context.getPackageName());
                intent2.addFlags(268435456);
                context.startActivity(intent2);
            } catch (Exception e2) {
                context.startActivity(getAppDetailSettingIntent(context));
            }
        }
    }

    public static void gotoPermission(Context context) {
        String brandStr = Build.BRAND;
        // Both the Redmi and Xiaomi brand strings are compared lowercase, so mixed-case values
        // such as "Xiaomi" also match.
        if (TextUtils.equals(brandStr.toLowerCase(), "redmi") || TextUtils.equals(brandStr.toLowerCase(), "xiaomi")) {
            gotoMiuiPermission(context);
        } else {
            context.startActivity(getAppDetailSettingIntent(context));
        }
    }

    public static boolean hasStrictLocationPermission(Context context) {
        boolean hasP = false;
        // On 19–22 this path is identical to the loose check. For example, a coarse op returning 0
        // gives true, while -1 from both ops gives false.
        if (!atLeastAndroid23()) {
            if (!atLeastAndroid19()) {
                return true;
            }
            boolean hasLP = true;
            try {
                // Short-circuits, so the fine-location op is queried only when the coarse one is
                // not allowed.
                if (!(checkAppOp(context, 0) == 0 || checkAppOp(context, 1) == 0)) {
                    hasLP = false;
                }
                return hasLP;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else if (safePermissionCheck(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            hasP = true;
        }
        return hasP;
    }

    public static boolean hasLooseLocationPermission(Context context) {
        boolean hasLP = false;
        if (!atLeastAndroid23()) {
            if (!atLeastAndroid19()) {
                return true;
            }
            boolean hasLP2 = true;
            try {
                if (!(checkAppOp(context, 0) == 0 || checkAppOp(context, 1) == 0)) {
                    hasLP2 = false;
                }
                return hasLP2;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        // Both permissions are always queried, and either one being granted is enough.
        boolean hasP = safePermissionCheck(context, "android.permission.ACCESS_FINE_LOCATION") == 0;
        if (safePermissionCheck(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            hasLP = true;
        }
        if (hasP || hasLP) {
            return true;
        }
        return false;
    }

    /**
     * No version branch is used; the result relies entirely on the runtime permission check.
     */
    public static boolean hasWritePermission(Context context) {
        return safePermissionCheck(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
    }
}
