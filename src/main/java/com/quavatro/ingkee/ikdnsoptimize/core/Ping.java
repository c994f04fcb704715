package com.quavatro.ingkee.ikdnsoptimize.core;

import java.net.InetAddress;

/**
 * 探测 ip 的往返时间
 */
class Ping {
    private static final int TIMEOUT_MS = 1000;

    /**
     * @return 往返时间 (毫秒, 至少为 1), 不可达时为 -1
     */
    static int ping(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            long start = System.nanoTime();
            if (!address.isReachable(TIMEOUT_MS)) {
                return -1;
            }
            return (int) Math.max(1, (System.nanoTime() - start) / 1000000L);
        } catch (Exception e) {
            return -1;
        }
    }
}
