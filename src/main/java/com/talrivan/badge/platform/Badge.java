package com.talrivan.badge.platform;

import android.content.Context;

import java.util.List;

/**
 * description: 角标标记接口
 */

public interface Badge {
    /**
     * 获取支持的Launcher
     * @return 支持的Launcher
     */
    List<String> getSupportLaunchers();

    /**
     * 更新角标
     * @param context 上下文
     * @param count 角标数
     * @return 是否成功
     */
    boolean updateBadgeCount(Context context, int count);
}
