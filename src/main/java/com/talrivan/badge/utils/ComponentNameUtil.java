package com.talrivan.badge.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * description: 获取应用启动页的组件名
 */
public class ComponentNameUtil {

    public static ComponentName getLauncherComponentName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launchIntent == null ? null : launchIntent.getComponent();
    }

    public static String getLauncherClassName(Context context) {
        ComponentName componentName = getLauncherComponentName(context);
        return componentName == null ? null : componentName.getClassName();
    }
}
