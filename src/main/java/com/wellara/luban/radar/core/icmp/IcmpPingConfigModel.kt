/*
 * Ping-specific configuration that adds the number of packets sent per host and the payload size
 * passed to ping -s; toString prints every field for logs.
 */
package com.wellara.luban.radar.core.icmp

import com.wellara.luban.radar.core.base.BaseConfigModel

class IcmpPingConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    val packet_cnt_per: Long,
    val packet_size: Long,
    hosts: List<String>) : BaseConfigModel(open, total, interval, hosts) {

    override fun toString(): String {
        return "IcmpPingConfigModel(open=$open, total=$total, interval=$interval, hosts=$hosts, packet_cnt_per=$packet_cnt_per, packet_size=$packet_size)"
    }
}
