/*
 * Builds a high-priority, auto-cancelling notification that may carry downloaded pictures. The
 * constructor picks the small icon once, preferring a drawable named lb_notify_icon and falling
 * back to the app's own icon. create first asks PushUtils for a click PendingIntent built from the
 * model's JSON and notify id, and returns null if none comes back. Otherwise it fetches the large
 * and small images through the injected BitmapDownLoader and assembles the notification.
 */
package com.wellara.luban.comm.push.notify.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.wellara.luban.comm.push.notify.downloader.BitmapDownLoader;
import com.wellara.luban.comm.push.platform.inke.InkePushModel;
import com.wellara.luban.comm.push.utils.PushUtils;

public class ImageNotificationFactory implements NotificationFactory {
    /**
     * Small-icon resource id; 0 means no icon was found, and setSmallIcon is then skipped.
     */
    private final int appIcon;
    private final BitmapDownLoader bitmapDownLoader;

    public ImageNotificationFactory(Context appContext, BitmapDownLoader bitmapDownLoader) {
        int appIcon = appContext.getResources().getIdentifier("lb_notify_icon", "drawable", appContext.getPackageName());
        if (appIcon != 0) {
            this.appIcon = appIcon;
        } else {
            this.appIcon = getAppIcon(appContext);
        }
        this.bitmapDownLoader = bitmapDownLoader;
    }

    /**
     * Reads the application's declared icon from PackageManager and returns 0 if the lookup
     * throws.
     */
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
        if (contentIntent == null) {
            return null;
        }
        return createNotification(context, contentIntent, pushModel);
    }

    /**
     * Both downloads are called in sequence on the calling thread, so the build waits for them; a
     * failed or skipped download just leaves its bitmap null.
     */
    private Notification createNotification(Context context, PendingIntent intent, InkePushModel pushModel) {
        Bitmap bitMap = null;
        Bitmap smallBitmap = null;
        if (!TextUtils.isEmpty(pushModel.getImage())) {
            bitMap = bitmapDownLoader.downLoad(pushModel.getImage());
        }

        if (!TextUtils.isEmpty(pushModel.getSmallImageUrl())) {
            smallBitmap = bitmapDownLoader.downLoad(pushModel.getSmallImageUrl());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pushModel.getChannelId())
                .setContentTitle(pushModel.getTitle())
                .setContentText(pushModel.getContent())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(pushModel.getSubContent())) {
            builder.setSubText(pushModel.getSubContent());
        }
        if (appIcon != 0) {
            builder.setSmallIcon(appIcon);
        }

        // The small image becomes the large icon only when there is no main picture, e.g. an empty
        // image URL with a loadable smallImageUrl; if both load, the main picture replaces it
        // below.
        if (smallBitmap != null && bitMap == null) {
            builder.setLargeIcon(smallBitmap);
        }

        if (bitMap != null) {
            builder.setLargeIcon(bitMap);
            // bigLargeIcon(null) drops the large icon from the expanded view, so the picture does
            // not appear twice.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigLargeIcon(null).bigPicture(bitMap));
        }
        return builder.build();
    }

}
