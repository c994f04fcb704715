/*
 * Interface for choosing one address or a list of addresses for a given network, with selection
 * order left to implementations.
 */
package com.wellara.luban.comm.conn.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.List;

public interface ConnAddressProvider {
    
    /**
     * 获取一个连接地址，可根据实现而不同
     * 如：随机，轮询或排序等
     */
    ConnSocketAddress get(String network);
    
    /**
     * 获取多个连接地址，可根据实现而不同
     * 如：随机，轮询或排序等
     */
    List<ConnSocketAddress> get(String network, int count);
}
