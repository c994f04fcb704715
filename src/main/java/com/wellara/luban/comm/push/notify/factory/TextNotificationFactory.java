/*
 * Builds a plain-text notification from a push model with a title, body, optional sub text, high
 * priority and auto-cancel on tap. The app's icon is looked up once in the constructor and reused
 * for every notification. create first obtains a click PendingIntent from PushUtils and returns
 * null without building anything if that fails.
 */
package com.wellara.luban.comm.push.notify.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.wellara.luban.comm.push.platform.inke.InkePushModel;
import com.wellara.luban.comm.push.utils.PushUtils;

public class TextNotificationFactory implements NotificationFactory {

    /**
     * Application icon resource id, or 0 when the PackageManager lookup failed, in which case no
     * small icon is set.
     */
    private final int appIcon;

    public TextNotificationFactory(Context appContext) {
        this.appIcon = getAppIcon(appContext);
    }

    private static int getAppIcon(Context appContext) {
        String packageName = appContext.getPackageName();
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return appInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Notification create(Context context, InkePushModel pushModel) {
        PendingIntent contentIntent = PushUtils.createPendingIntent(context, pushModel.getJson(), pushModel.getNotifyId());
        // A null intent aborts the whole build, so callers must handle a null Notification.
        if (contentIntent == null) {
            return null;
        }
        return createNotification(context, contentIntent, pushModel);
    }

    private Notification createNotification(Context context,  PendingIntent intent, InkePushModel pushModel) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pushModel.getChannelId())
                .setContentTitle(pushModel.getTitle())
                .setContentText(pushModel.getContent())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Sub text is attached only when it is non-empty; null and empty values both skip it.
        if (!TextUtils.isEmpty(pushModel.getSubContent())) {
            builder.setSubText(pushModel.getSubContent());
        }
        if (appIcon != 0) {
            builder.setSmallIcon(appIcon);
        }
        return builder.build();
    }
}
