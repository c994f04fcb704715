/*
 * Configures traceroute runs by adding per-hop query count, packet size and hop limit to the base
 * settings. The base settings are open flag, total, interval and target hosts.
 */
package com.wellara.luban.radar.core.traceroute

import com.wellara.luban.radar.core.base.BaseConfigModel

class TraceRouteConfigModel constructor(
    open: Boolean,
    total: Long,
    interval: Long,
    val packet_cnt_per: Long,
    val packet_size: Long,
    val hops: Long,
    hosts: List<String>
) : BaseConfigModel(open, total, interval, hosts) {

    /**
     * hosts is left out of this text, so logged configs show only the scalar settings.
     */
    override fun toString(): String {
        return "TraceRouteConfigModel(" +
                "open=$open, " +
                "total=$total, " +
                "interval=$interval, " +
                "packet_cnt_per=$packet_cnt_per, " +
                "packet_size=$packet_size, " +
                "hops=$hops" +
                ")"
    }
}
