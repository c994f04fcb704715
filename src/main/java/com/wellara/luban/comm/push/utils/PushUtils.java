/*
 * Static helpers for push handling on Android: checking notification permission, reading manifest
 * meta-data, telling whether this is the main process or running in the foreground, posting
 * notifications, and checking channel ids and smid values. The main-process answer is computed on
 * the first call and kept in a static field. Channel problems go through one error helper that
 * throws in debug mode and only logs otherwise. Notifications post through
 * NotificationManagerCompat, and a tap opens InkePushDispatcher with the raw payload.
 */
package com.wellara.luban.comm.push.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.wellara.luban.comm.push.exception.NotificationConfigException;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.notify.downloader.DefaultBitmapDownLoader;
import com.wellara.luban.comm.push.notify.factory.ImageNotificationFactory;
import com.wellara.luban.comm.push.platform.inke.InkePushDispatcher;
import com.wellara.luban.comm.push.platform.inke.InkePushModel;
import com.quavatro.ingkee.logger.IKLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PushUtils {
    public static final String TAG = "PushUtils";

    public static boolean isNotificationsEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (NoSuchMethodError e) {
            return false;
        }
    }

    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * execute task in background
     * @param runnable task
     */
    public static void executeInBackground(Runnable runnable) {
        // Each call starts a new unpooled thread, so tasks have no ordering between them.
        new Thread(runnable).start();
    }

    /**
     * A null value means not yet computed.
     */
    private static Boolean mIsMainProcess = null;

    public static boolean isMainProcess(Context context) {
        if (mIsMainProcess == null) {
            // If the process name cannot be read, this compares against null, and the false result
            // is cached for the rest of the process.
            mIsMainProcess = context.getPackageName().equals(readProcessName(context));
        }
        return mIsMainProcess;
    }

    private static String readProcessName(Context context) {
        String procName = null;
        byte[] buffer = new byte[64];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream("/proc/self/cmdline");
            int length = fileInputStream.read(buffer);
            // The cmdline is NUL-separated, so the first zero byte ends the name; for
            // "com.app:push" followed by NUL, the index is 12. With no zero in the 64-byte buffer,
            // the name is whatever bytes were read, so longer names come back truncated.
            int index = indexOf(buffer, (byte) 0);
            index = index > 0 ? index : length;
            procName = new String(buffer, 0, index);
        } catch (IOException ignored) {
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        // This fallback runs when the file read failed or gave an empty name. The loop keeps the
        // last process whose pid matches, and any Throwable leaves the name null.
        if (TextUtils.isEmpty(procName)) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                    if (proInfo.pid == pid) {
                        procName = proInfo.processName;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return procName;
    }

    /**
     * Returns the first matching index, or -1 when the value is absent.
     */
    private static int indexOf(byte[] buffer, byte toFind) {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == toFind) {
                return i;
            }
        }
        return -1;
    }

    public static void showNotification(Context context, final InkePushModel pushModel) {
        ImageNotificationFactory notificationFactory = new ImageNotificationFactory(context, new DefaultBitmapDownLoader());
        // Exceptions thrown while building the notification are not caught here. Only the posting
        // step below is guarded.
        Notification notification = notificationFactory.create(context, pushModel);
        try {
            // Posting under the model's notify id replaces any earlier notification that has the
            // same id.
            NotificationManagerCompat.from(context).notify(pushModel.getNotifyId(), notification);
        } catch (Exception e) {
            IKLog.e(TAG, "showNotification:" + e.getMessage());
        }
    }

    /**
     * Reports background whenever it cannot prove otherwise: no service, no process list, or an
     * API level of KITKAT_WATCH or lower, where the check is skipped.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcs = am.getRunningAppProcesses();
            if (appProcs == null) {
                return true;
            }

            for (ActivityManager.RunningAppProcessInfo info : appProcs) {
                if (info == null) {
                    continue;
                }

                // Only a process at foreground importance whose package list contains this package
                // makes the app count as foreground.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    for (String activeName : info.pkgList) {
                        if (TextUtils.equals(activeName, context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }

        }

        return true;
    }

    public static PendingIntent createPendingIntent(Context context, String rawData, int notifyId) {
        Intent intent = new Intent(context, InkePushDispatcher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", rawData);
        // Using notifyId as the request code keeps one PendingIntent per notification.
        // FLAG_UPDATE_CURRENT refreshes the "data" extra when the same id is reused.
        return PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    public static void ensureChannelValid(Context context, String channelId, String rawData) {
        // With an empty id the function returns early, after reporting the error.
        if (TextUtils.isEmpty(channelId)) {
            logError("channel_id不能为空，请检查服务推送数据，原始数据为：" + rawData);
            return;
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Channels exist only from Android O on, so older versions skip the lookup. The channel
        // must already have been created at initialisation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {
            logError("channel_id为：" + channelId + "，与lubancomm或者luban_laucher初始化时配置的channel信息匹配不上");
        }
    }

    private static void logError(String msg) {
        if (PushLog.isDebug()) {
            // Throwing in debug mode makes configuration errors fail loudly during development,
            // while release builds only log under "LubanComm".
            throw new NotificationConfigException(msg);
        } else {
            IKLog.e("LubanComm", msg);
        }
    }

    public static boolean isInValidSmid(String mSmid) {
        // Both an empty value and this fixed sentinel constant count as invalid.
        if (TextUtils.isEmpty(mSmid) || "000000000000000000000000000000000000".equals(mSmid)) {
            return true;
        }
        return false;
    }
}
