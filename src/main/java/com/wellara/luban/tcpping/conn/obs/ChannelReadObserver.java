package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

/**
 * channel 读消息观察者
 */
public interface ChannelReadObserver {

    /**
     * 读取到数据
     */
    void onChannelRead(InkeProtocol msg);
}
