/*
 * Chooses the badge implementation that matches the device's home launcher and sends count updates
 * to it. initBadger asks the package manager which activities answer the home intent and, for each
 * launcher package in the order returned, tries the registered candidates in order until one lists
 * that package. updateBadgeCount reports failure until that selection has succeeded.
 */
package com.talrivan.badge.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * description: 角标管理者
 */

public class BadgeManager {
    public static final String TAG = "BadgeManager";

    public final List<Class<? extends Badge>> mBadges = new LinkedList<>();

    public Badge mShortcutBadge;

    /**
     * The holder class delays creating the instance until getInstance first touches it, and JVM
     * class initialisation creates it once.
     */
    public static class SingleHolder {
        public static final BadgeManager sBadgeManager = new BadgeManager();
    }

    public static BadgeManager getInstance() {
        return SingleHolder.sBadgeManager;
    }

    /**
     * 初始化角标
     * @param context 上下文
     */
    public void initBadger(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resolveInfos) {
            String currentHomePackage = resInfo.activityInfo.packageName;
            Log.i(TAG, "initBadger: currentHomePackage = " + currentHomePackage);

            for (Class<? extends Badge> badgeClass : mBadges) {
                Badge badge = null;
                // A class that cannot be instantiated reflectively is skipped rather than ending
                // the search.
                try {
                    badge = badgeClass.newInstance();
                } catch (Exception ignore) {
                }
                if (badge == null) {
                    continue;
                }
                if (badge.getSupportLaunchers().contains(currentHomePackage)) {
                    mShortcutBadge = badge;
                    // The first match wins; with no match mShortcutBadge keeps its previous value,
                    // null on a first call.
                    return;
                }
            }
        }
    }

    /**
     * 更新角标
     * @param context 上下文
     * @param count 角标数
     * @return 是否成功
     */
    public boolean updateBadgeCount(Context context, int count) {
        if (mShortcutBadge == null) {
            return false;
        }
        return mShortcutBadge.updateBadgeCount(context, count);
    }

    private BadgeManager() {
        // Registration order sets priority when several implementations support the same launcher
        // package.
        mBadges.add(HuaWeiBadge.class);
        mBadges.add(VivoBadge.class);
        mBadges.add(OppoBadge.class);
        mBadges.add(XiaoMiBadge.class);
    }
}
