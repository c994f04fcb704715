package com.talrivan.badge.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Collections;
import java.util.List;

/**
 * description: vivo 手机的角标实现
 */

public class VivoBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int count) {
        return changeBadgeNumber(context, count);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList(
                "com.bbk.launcher2"
        );
    }

    private boolean changeBadgeNumber(Context context, int count) {
        try {
            String launcherClassName = ComponentNameUtil.getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("className", launcherClassName);
            intent.putExtra("notificationNum", count);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
