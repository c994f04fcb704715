/*
 * Host configuration: push stays on unless overridden, and the host creates the notification
 * channels.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

public interface LuBanCommConfig {
    /**
     * 是否开启推送
     */
    default boolean isOpenInkePush() {
        return true;
    }

    void createNotificationChannel(NotificationManager notificationManager);
}
