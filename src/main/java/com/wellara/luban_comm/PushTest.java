/*
 * Static helpers for a push-notification test: they check whether notifications are enabled, read
 * manifest meta-data, run work on a new thread, decide whether the current process is the app's
 * main process, post a notification and guess whether the app is in the background. Posting goes
 * showNotification → createNotification → createPendingIntent, so a tap opens InkePushDispatcher
 * carrying a URL. The main-process check first reads /proc/self/cmdline, falls back to
 * ActivityManager, and caches its answer in a static field shared by all callers.
 */
package com.wellara.luban_comm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.wellara.luban.comm.push.platform.inke.InkePushDispatcher;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PushTest {

    public static final String TAG = "PushTest";

    /**
     * If areNotificationsEnabled is missing at runtime, the NoSuchMethodError is caught and the
     * method reports notifications as disabled.
     */
    public static boolean isNotificationsEnabled(Context context){
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }catch (NoSuchMethodError e){
            return false;
        }
    }

    /**
     * Returns null when the package lookup throws; the returned bundle can also be null when the
     * manifest declares no meta-data, so callers must check for null.
     */
    public static Bundle getMetaData(Context context){
        try {
            ApplicationInfo ifno = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ifno.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call starts its own thread, so separate runnables run with no ordering between them.
     */
    public static void executeInBackground(Runnable runnable){
        new Thread(runnable).start();
    }

    /**
     * Null means the check has not run yet; after the first call the cached answer is reused.
     */
    private static Boolean mIsMainProcess = null;

    public static boolean isMainProcess(Context context) {
        if (mIsMainProcess == null) {
            // The main process is named exactly after the package, so a secondary process named
            // "com.app:push" does not match "com.app" and the result is false.
            mIsMainProcess = TextUtils.equals(context.getPackageName(), readProcessName(context));
        }
        return mIsMainProcess;
    }

    private static String readProcessName(Context context) {
        String processName = null;
        FileInputStream inputStream = null;
        try {
            byte[] buffer = new byte[64];
            int len = 0;
            // cmdline holds the process name followed by a NUL byte; only the first 64 bytes are
            // read.
            inputStream = new FileInputStream("/proc/self/cmdline");
            len = inputStream.read(buffer);
            // Example: a buffer holding "com.app\0" gives index 7, so the name is "com.app". When
            // no NUL is found (index -1), the bytes actually read (len) are used instead.
            final int index = indexOf(buffer, (byte) 0);
            processName = new String(buffer, 0, (index > 0 ? index : len));
        } catch (IOException e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // This fallback runs when the /proc read failed or gave an empty name. It matches this pid
        // against the running processes; any failure is swallowed and leaves the name null.
        if(TextUtils.isEmpty(processName)){
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }catch (Throwable t){
            }
        }

        return processName;
    }

    /**
     * Returns the first index holding the byte, or -1 when it is absent.
     */
    private static int indexOf(byte[] array, byte e) {
        int length = array.length;

        for (int i = 0; i < length; ++i) {
            if (e == array[i]) {
                return i;
            }
        }

        return -1;
    }

    public static void showNotification(Context context, String urlLink, String title, String text) {

        Notification newNotification = createNotification(context, urlLink, title, text);
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The id is fixed at 123, so each new notification replaces the one already shown.
        notificationManager.notify(123, newNotification);
    }

    private static Notification createNotification(Context context, String urlLink, String title, String text) {
        PendingIntent pendingIntent = createPendingIntent(context, urlLink);
        // On Android 8.0 and later, the notification is only shown if a channel with this id has
        // been created.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "test_channel_group_id1")
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent);

        return mBuilder.build();
    }

    private static PendingIntent createPendingIntent(Context context, String url) {
        Intent intent = null;

        {
            intent = new Intent(context, InkePushDispatcher.class);
            // The tap starts the dispatcher as the root of a fresh task, clearing any task already
            // there.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("data", url);
        }

        // Android 6.0 (API 23) and later get FLAG_IMMUTABLE; Android 12 requires a mutability
        // flag.
        return PendingIntent.getActivity(context, 123, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    /**
     * Returns false only when this package is found in the foreground. It returns true otherwise,
     * including when ActivityManager is unavailable.
     */
    public static boolean isAppInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // From API 21 on, getRunningTasks no longer reports other apps' tasks, so the check
            // uses process importance instead.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
                if (tasks != null) {
                    for (ActivityManager.RunningAppProcessInfo taskInfo : tasks) {
                        if (taskInfo != null) {
                            if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                for (String activeProcess : taskInfo.pkgList) {
                                    if (TextUtils.equals(activeProcess, context.getPackageName())) {
                                        return false; //前台
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
                if (taskInfoList != null && taskInfoList.get(0) != null) {
                    ComponentName componentName = taskInfoList.get(0).topActivity;
                    if (componentName != null) {
                        if (TextUtils.equals(componentName.getPackageName(), context.getPackageName())) {
                            return false; //前台
                        }
                    }
                }
            }
        }
        return true;
    }
}
