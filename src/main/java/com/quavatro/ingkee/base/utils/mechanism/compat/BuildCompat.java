/*
 * Wraps two platform-version concerns: a check for Android Q or later that also accepts a P-level
 * build whose codename is Q, and a reflective call to ContentResolver#loadThumbnail through the
 * app-wide resolver from GlobalContext.
 */
package com.quavatro.ingkee.base.utils.mechanism.compat;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Size;

import com.quavatro.ingkee.base.utils.GlobalContext;

import java.lang.reflect.Method;

public class BuildCompat {
    public static boolean isAtLeastQ() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Any SDK level above P counts. At exactly P, only a build whose codename equals Q,
        // ignoring case, passes, so a P release build returns false.
        return sdkInt > Build.VERSION_CODES.P || (sdkInt == Build.VERSION_CODES.P && "Q".equalsIgnoreCase(Build.VERSION.CODENAME));
    }

    public static final String READ_MEDIA_VIDEO = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String READ_MEDIA_IMAGES = "android.permission.WRITE_EXTERNAL_STORAGE";

    // Calls ContentResolver#loadThumbnail reflectively
    @SuppressLint("NewApi")
    public static Bitmap loadThumbnail(Uri uri, int width, int height) {
        Size size = new Size(width, height);
        try {
            Class[] cArg = new Class[3];
            cArg[0] = Uri.class;
            cArg[1] = Size.class;
            cArg[2] = CancellationSignal.class;
            Method method = ContentResolver.class.getDeclaredMethod("loadThumbnail", cArg);
            method.setAccessible(true);
            // No CancellationSignal is passed, so the load cannot be cancelled. Any failure,
            // including a NoSuchMethodException where the method is absent, is printed and turns
            // into a null result.
            return (Bitmap) method.invoke(GlobalContext.getContentResolver(), uri, size, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
