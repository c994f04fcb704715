/*
 * Declares how a Connection's channels are opened for a service ID, either every type at once or
 * one named type, with cancellation and queries for per-type and all-type progress.
 */
package com.wellara.luban.comm.conn.conn.action.connect;

import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.uint.UInt64;

public interface ConnectStrategy {

    /** 一次性连接所有连通渠道类型*/
    void connectAllType(Connection connection, UInt64 serviceID);

    /** 连接指定渠道*/
    void connect(Connection connection, UInt64 serviceID, String channelType);

    void cancel();

    /** 类型连接状态 */
    boolean isConnecting(String channelType);

    boolean isConnectingAll();
}
