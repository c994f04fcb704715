/*
 * Initializes the LuBanComm library with a config whose notification-channel callback turns each
 * channel entry into an Android notification channel group plus a channel inside it. Entries that
 * are null, or whose group id, group name, channel id or channel name is empty, are skipped; the
 * empty ones are logged as errors first. The passed context must be an Application, since it is
 * cast to one.
 */
package com.wellara.luban.launcher.libs.lubancomm;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.api.LuBanComm;
import com.wellara.luban.comm.api.LuBanCommConfig;
import com.wellara.luban.comm.api.NotificationChannelParams;
import com.quavatro.ingkee.logger.IKLog;

import java.util.List;

public class LubanCommSetupHelper {

    public static final String TAG = "LubanComm";

    private LubanCommSetupHelper() {

    }

    /**
     * The context is cast straight to Application, so an Activity or other non-Application context
     * throws ClassCastException here.
     */
    public static void initLibAfterAuth(Context context, NotificationChannelParams channelParams) {
        LuBanComm.getInstance().init((Application) context, new LuBanCommConfig() {

            @Override
            public void createNotificationChannel(NotificationManager nm) {
                List<NotificationChannelParams.ChannelInfo> channels = channelParams.getChannels();
                StringBuilder sb = new StringBuilder();
                for (NotificationChannelParams.ChannelInfo channel : channels) {
                    if (channel == null) {
                        continue;
                    }

                    String groupName = channel.groupName;
                    String channelName = channel.channelName;
                    String groupId = channel.groupId;
                    String channelId = channel.channelId;
                    int importance = channel.importance;

                    if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupName) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
                        // One builder is reused across the loop; clearing it first makes each
                        // error line describe only the current invalid entry.
                        sb.delete(0, sb.length());
                        sb.append("通知消息参数配置不能为空值：");
                        sb.append("groupId = ").append(groupId);
                        sb.append(", groupName = ").append(groupName);
                        sb.append(", channelId = ").append(channelId);
                        sb.append(", channelName = ").append(channelName);

                        IKLog.e(TAG, sb.toString());

                        continue;
                    }

                    // The group is created before the channel so that setGroup below names a group
                    // that already exists on the NotificationManager.
                    nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));

                    NotificationChannel notificationChannel = new NotificationChannel(
                            channelId, channelName,
                            importance);
                    // Channel and group share groupId, so entries with the same groupId end up in
                    // one group.
                    notificationChannel.setGroup(groupId);
                    nm.createNotificationChannel(notificationChannel);
                }

            }
        });
    }
}
