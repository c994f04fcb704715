package com.wellara.luban.tcpping.conn.obs;

/**
 * channel 错误观察者
 */
public interface ChannelErrorObserver {

    /**
     * 发生异常
     */
    void onExceptionCaught(Throwable cause);

}
