/*
 * Fixed configuration for the push component: push is always switched on and no notification
 * channel is created.
 */
package com.wellara.luban_comm;

import android.app.NotificationManager;

import com.wellara.luban.comm.api.LuBanCommConfig;

public class DefaultLuBanCommConfig implements LuBanCommConfig {

    @Override
    public boolean isOpenInkePush() {
        return true;
    }

    @Override
    public void createNotificationChannel(NotificationManager notificationManager) {

    }

}
