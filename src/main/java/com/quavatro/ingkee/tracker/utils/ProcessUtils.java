/*
 * Finds the name of the running process, first through Application or the hidden ActivityThread,
 * then by reading /proc/self/cmdline if that yields nothing. Each lookup returns null on failure,
 * so getCurrentProcessName returns null when both fail.
 */
package com.quavatro.ingkee.tracker.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class ProcessUtils {

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        String processName = getProcessNameByApplication(context);
        // An empty name counts as missing and falls through to the /proc lookup.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        processName = resolveLinuxProcessName();
        return processName;
    }

    /**
     * 利用 {@link Application} 获取进程名
     */
    public static String getProcessNameByApplication(Context context) {
        // From API 28 the public Application.getProcessName is available; older versions need the
        // reflective call below.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }

        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread", true, Application.class.getClassLoader());
            Method method = clazz.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            // currentProcessName is static, hence the null receiver; a result that is not text is
            // treated as not found.
            Object result = method.invoke(null);
            if (result instanceof CharSequence) {
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 利用proc获取当前进程名
     */
    public static String resolveLinuxProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");

            int len = 0;
            int bufLen = 256;
            byte[] buffer = new byte[bufLen];
            int b;
            // cmdline holds NUL-separated arguments. Reading stops at the first zero byte (the end
            // of the process name), at end of stream (-1), or after 256 bytes, which truncates
            // longer names.
            while ((b = in.read()) > 0 && len < bufLen) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                String s = new String(buffer, 0, len, Charset.forName("UTF-8"));
                return s;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
