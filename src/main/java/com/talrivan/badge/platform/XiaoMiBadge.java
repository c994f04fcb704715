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

import d.f.a.h_2;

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
        if (notificationManager == null) {
            return false;
        }

        String channelId = "badge";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        ComponentName componentName = ComponentNameUtil.getLauncherComponentName(context);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent().setComponent(componentName),
                0);
        h_2.c_2 notificationBuilder = new h_2.c_2(context, channelId);
        notificationBuilder.b("");
        notificationBuilder.a("");
        notificationBuilder.c(R.mipmap.ic_launcher);

        notificationBuilder.a(true);
        notificationBuilder.a(intent);
        notificationBuilder.b(count);
        notificationBuilder.a(1);

        Notification notification = notificationBuilder.a();
        try {
            // MIUI keeps the badge count on a hidden extraNotification object
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationManager.notify(0, notification);
        return true;
    }
}
