package com.talrivan.badge.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Collections;
import java.util.List;

/**
 * description: 华为手机的角标实现
 */

public class HuaWeiBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int count) {
        return changeBadgeNumber(context, count);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList(
                "com.huawei.android.launcher"
        );
    }

    private boolean changeBadgeNumber(Context context, int count) {
        try {
            String launcherClassName = ComponentNameUtil.getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }
            Bundle localBundle = new Bundle();
            localBundle.putString("package", context.getPackageName());
            localBundle.putString("class", launcherClassName);
            localBundle.putInt("badgenumber", count);
            context.getContentResolver()
                    .call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                            "change_badge", null, localBundle);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
