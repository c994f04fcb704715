/*
 * Vibrates the device through the system vibrator service, either for one second or for a given
 * number of milliseconds, and does nothing when that service is unavailable.
 */
package com.quavatro.ingkee.base.utils.common.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtils {
    public static void viberate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService("vibrator");
        if (v != null) {
            v.vibrate(1000);
        }
    }

    public static void viberate(Context context, long milliseconds) {
        Vibrator v = (Vibrator) context.getSystemService("vibrator");
        if (v != null) {
            v.vibrate(milliseconds);
        }
    }
}
