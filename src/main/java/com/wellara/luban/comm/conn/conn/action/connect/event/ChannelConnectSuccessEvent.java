/*
 * Mutable event for one channel type that pairs a single success record with the failure records
 * collected alongside it.
 */
package com.wellara.luban.comm.conn.conn.action.connect.event;

import java.util.List;

public class ChannelConnectSuccessEvent {

    public String channelType;

    public ConnectSuccessResult successRecord;

    public List<ConnectFailResult> failedRecords;
}
