/*
 * Deprecated source of one notification channel's group and channel ids and names; LBLauncher
 * converts it into channel params.
 */
package com.wellara.luban.launcher.config;

/**
 * 描述：通知栏配置
 */

@Deprecated
public interface NotificationChannelConfig {
    String getGroupId();
    String getGroupName();
    String getChannelId();
    String getChannelName();
}
