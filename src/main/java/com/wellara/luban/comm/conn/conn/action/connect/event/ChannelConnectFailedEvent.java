/*
 * Mutable event holding a channel type and the per-address failure records of one connect attempt.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import java.util.List;

public class ChannelConnectFailedEvent {

    public String channelType;

    public List<ConnectFailResult> failedRecords;
}
