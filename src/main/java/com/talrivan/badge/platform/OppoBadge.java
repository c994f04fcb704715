/*
 * Sets the app badge on OPPO launchers by calling a badge content provider with the count, capped
 * at 99.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrivan.badge.utils.ComponentNameUtil;

import java.util.Collections;
import java.util.List;

/**
 * description: OPPO 手机的角标实现
 */

public class OppoBadge implements Badge {
    @Override
    public boolean updateBadgeCount(Context context, int count) {
        return changeBadgeNumber(context, count);
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Collections.singletonList(
                "com.oppo.launcher"
        );
    }

    private boolean changeBadgeNumber(Context context, int count) {
        try {
            // A null or empty launcher class name ends the attempt with false before the provider
            // is contacted.
            String launcherClassName = ComponentNameUtil.getLauncherClassName(context);
            if (TextUtils.isEmpty(launcherClassName)) {
                return false;
            }
            Bundle localBundle = new Bundle();
            // Counts above 99 are clamped, e.g. 150 becomes 99; smaller and negative values pass
            // through unchanged.
            localBundle.putInt("app_badge_count", Math.min(count, 99));
            context.getContentResolver()
                    .call(Uri.parse("content://com.android.badge/badge"),
                            "setAppBadgeCount", null, localBundle);
            // Success only means the call did not throw; the Bundle the provider returns is
            // ignored.
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing provider, is printed and reported as false.
            e.printStackTrace();
        }
        return false;
    }
}
