/*
 * Collects notification channel definitions in the order they are added through the chainable add.
 * Each ChannelInfo holds group and channel ids and names, plus an importance that stays
 * NotificationManager.IMPORTANCE_DEFAULT unless withImportance overrides it.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification Channel Info
 */

public class NotificationChannelParams {

    private final List<ChannelInfo> channels = new ArrayList<>();

    /**
     * Returns the live list, so later add calls are visible through it.
     */
    public List<ChannelInfo> getChannels() {
        return channels;
    }

    public NotificationChannelParams add(ChannelInfo info) {
        channels.add(info);
        return this;
    }

    public static class ChannelInfo {
        public String groupId;
        public String groupName;
        public String channelId;
        public String channelName;
        public int importance = NotificationManager.IMPORTANCE_DEFAULT;

        public ChannelInfo(String groupId, String groupName, String channelId, String channelName) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.channelId = channelId;
            this.channelName = channelName;
        }

        /**
         * Returns this so it can be chained right after the constructor.
         */
        public ChannelInfo withImportance(int importance) {
            this.importance = importance;
            return this;
        }
    }
}
