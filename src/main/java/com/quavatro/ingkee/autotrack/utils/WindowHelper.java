package com.quavatro.ingkee.autotrack.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.quavatro.ingkee.autotrack.monitor.utils.ActivityHelper;

public class WindowHelper {

    /**
     * @return 当前页面中菜单项对应的View, 没有时为null
     */
    public static View getClickView(MenuItem menuItem) {
        View decorView = getDecorView();
        if (decorView == null || menuItem == null) {
            return null;
        }
        return decorView.findViewById(menuItem.getItemId());
    }

    /**
     * @return 当前页面TabHost中名为tabName的当前选中的tab的View, 没有时为null
     */
    public static View getClickView(String tabName) {
        TabHost tabHost = findTabHost(getDecorView());
        if (tabHost == null || tabName == null || !tabName.equals(tabHost.getCurrentTabTag())) {
            return null;
        }
        return tabHost.getCurrentTabView();
    }

    private static View getDecorView() {
        Activity activity = ActivityHelper.getInstance().getCurrentActivity();
        return activity == null || activity.getWindow() == null ? null : activity.getWindow().getDecorView();
    }

    private static TabHost findTabHost(View view) {
        if (view instanceof TabHost) {
            return (TabHost) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabHost tabHost = findTabHost(group.getChildAt(i));
                if (tabHost != null) {
                    return tabHost;
                }
            }
        }
        return null;
    }
}
