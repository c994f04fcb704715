/*
 * Immutable pair of an IP string and its measured ping RTT, stored per host by AppPingHelper.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

/**
 * @description IP和RTT(往返时间)
 */
class IPCost {
    /**
     * ping ip
     */
    public final String ip;
    /**
     * rtt
     */
    public final long cost;

    IPCost(String ip, long rtt) {
        this.ip = ip;
        this.cost = rtt;
    }
}
