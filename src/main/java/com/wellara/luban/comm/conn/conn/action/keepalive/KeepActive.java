package com.wellara.luban.comm.conn.conn.action.keepalive;

import com.wellara.luban.comm.conn.conn.Connection;

/**
 * Contract for liveness monitoring of a connection: watch starts it and stop ends it.
 */
public interface KeepActive {

    /**
     * 开始监测
     */
    void watch(Connection connection);

    /**
     * 停止监测
     */
    void stop();
}
