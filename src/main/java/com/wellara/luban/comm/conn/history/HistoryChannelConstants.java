/*
 * Names the channel that history message queries use when a connection has several channels.
 */
package com.wellara.luban.comm.conn.history;

public class HistoryChannelConstants {

    /**
     * 针对历史消息查询, 如果一个链接包含多个通道, 则查询应该走哪个通道
     */
    public static final String HISTORY_DEFAULT_CHANNEL_NAME = "tcp";
}
