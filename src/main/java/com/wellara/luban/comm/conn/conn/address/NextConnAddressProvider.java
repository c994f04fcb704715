/*
 * Hands out addresses from an IpProvider in round-robin order, with single and batch requests
 * sharing one index guarded by a lock.
 */
package com.wellara.luban.comm.conn.conn.address;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接轮询的方式获取相关provider中的连接地址信息
 */

public class NextConnAddressProvider implements ConnAddressProvider {
    
    // 选择策略，直接轮询
    private volatile int mIndex = 0;
    private final Object mIndexLock = new Object();
    
    private final IpProvider mIpProvider;
    
    public NextConnAddressProvider(IpProvider provider) {
        mIpProvider = provider;
    }
    
    @Override
    public ConnSocketAddress get(String network) {
        List<ConnSocketAddress> address = mIpProvider.get(network);
        if (address == null || address.size() < 1) {
            return null;
        }
        int index;
        synchronized (mIndexLock) {
            // The index only grows here and is reduced modulo the current list size, e.g. index 5
            // over 3 addresses picks entry 2.
            index = mIndex++ % address.size();
        }
        
        return address.get(index);
    }
    
    @Override
    public List<ConnSocketAddress> get(String network, int count) {
        List<ConnSocketAddress> result = mIpProvider.get(network);
        if (result == null) {
            return new ArrayList<>();
        }
        
        int size = result.size();
        if (size < 1 || count < 1) {
            return new ArrayList<>();
        }
        // A list no longer than the request is copied whole and the index stays where it is.
        if (size <= count) {
            return new ArrayList<>(result);
        }
        
        int index, endIndex;
        synchronized (mIndexLock) {
            index = mIndex;
            // A batch takes count entries in a row with wraparound: size 5, index 3, count 3
            // yields entries 3, 4, 0 and leaves the index at 1.
            endIndex = mIndex + count;
            mIndex = endIndex % size;
            mIndex = mIndex >= 0 ? mIndex : 0;
        }
        
        List<ConnSocketAddress> targets = new ArrayList<>();
        while (index < endIndex) {
            ConnSocketAddress socketAddress = result.get(index++ % size);
            // Null entries are skipped, so the result may hold fewer than count addresses.
            if (socketAddress != null) {
                targets.add(socketAddress);
            }
        }
        return targets;
    }
}
