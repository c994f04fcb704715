/*
 * Shows a count on the app icon for the launcher packages listed by getSupportLaunchers, by
 * posting a notification that carries the count. changeBadgeNumber builds the notification, sets
 * the count through NotificationCompat and also, by reflection, on the extraNotification object,
 * then posts it with id 0.
 */
package com.talrivan.badge.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talrivan.badge.R;
import com.talrivan.badge.utils.ComponentNameUtil;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.List;

/**
 * description: 小米的角标实现
 */
public class XiaoMiBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int count) {
        return changeBadgeNumber(context, count);
    }

    @Override
    public List<String> getSupportLaunchers() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
                "com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2",
                "com.i.miui.launcher"
        );
    }

    private boolean changeBadgeNumber(Context context, int count) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service no badge can be posted, so this is the only false result.
        if (notificationManager == null) {
            return false;
        }

        String channelId = "badge";
        // Notification channels exist only from Android O, so older versions skip this and the
        // builder's channel id is not used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        ComponentName componentName = ComponentNameUtil.getLauncherComponentName(context);
        // The tap target is the component from ComponentNameUtil.getLauncherComponentName, and
        // FLAG_IMMUTABLE is only available from Android M.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent().setComponent(componentName),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setContentTitle("");
        notificationBuilder.setContentText("");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setNumber(count);
        notificationBuilder.setBadgeIconType(1);

        Notification notification = notificationBuilder.build();
        // A failure in this reflective step is only printed; the notification is still posted and
        // the method still returns true.
        try {
            // MIUI keeps the badge count on a hidden extraNotification object
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reusing id 0 means each call replaces the previous badge notification instead of adding
        // another.
        notificationManager.notify(0, notification);
        return true;
    }
}
