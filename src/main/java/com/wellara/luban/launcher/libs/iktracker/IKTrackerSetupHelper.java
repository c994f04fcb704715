/*
 * Owns the single DefaultTrackerConfig given to Trackers and forwards the enable switch and config
 * setters to it. Tracking is disabled before Trackers.init is called. initLibAfterAuth and
 * setAuthStatus flip that same switch.
 */
package com.wellara.luban.launcher.libs.iktracker;

import android.content.Context;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.tracker.Trackers;

public class IKTrackerSetupHelper {
    private IKTrackerSetupHelper() {
    }

    /**
     * One shared instance, so biz name and md path set at any time reach the config that Trackers
     * already holds.
     */
    private static final DefaultTrackerConfig mTrackerConfig = new DefaultTrackerConfig();

    public static void initLibBeforeAppCreated(Context applicationContext) {
        // 鉴权前关闭埋点
        Trackers.getInstance().setEnable(false);

        Trackers.getInstance().init(applicationContext, mTrackerConfig);
    }

    public static void initLibAfterAuth() {
        setAuthStatus(true);
    }

    public static void setAuthStatus(boolean status) {
        Trackers.getInstance().setEnable(status);
    }

    public static void setTrackersBizName(String bizName) {
        mTrackerConfig.setBizName(bizName);
    }

    public static void setTrackersMdPathSupplier(Supplier<String> mdPathSupplier) {
        mTrackerConfig.setMdPathSupplier(mdPathSupplier);
    }
}
