/*
 * Reports whether WebView hardware rendering should be disabled. It returns true only when the
 * model contains "GT-I95", the manufacturer exactly matches the given lowercase name, and the API
 * level is exactly 18.
 */
package com.quavatro.ingkee.base.utils.compat;

import android.os.Build;

public class HardwareAcceleratorCompat {
    public static boolean shouldDisableHardwareRenderInWebView() {
        boolean deviceHitBug = false;
        boolean bugOS = false;
        if (Build.MODEL != null && Build.MODEL.contains("GT-I95") && Build.MANUFACTURER != null) {
            if (Build.MANUFACTURER.equals("samsung")) {
                deviceHitBug = true;
            }
        }
        if (Build.VERSION.SDK_INT == 18) {
            bugOS = true;
        }
        if (!deviceHitBug || !bugOS) {
            return false;
        }
        return true;
    }
}
