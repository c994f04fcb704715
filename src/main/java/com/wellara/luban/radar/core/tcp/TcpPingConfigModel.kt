/*
 * Holds the TCP ping settings: open, total, interval and hosts are passed to BaseConfigModel,
 * while packet size and session are read by the detect task.
 */
package com.wellara.luban.radar.core.tcp

import com.wellara.luban.radar.core.base.BaseConfigModel

internal class TcpPingConfigModel constructor(open: Boolean,
                                              total: Long,
                                              interval: Long,
                                              val packet_size: Long,
                                              val session: Long,
                                              hosts: List<String>)
    : BaseConfigModel(open, total, interval, hosts) {

    /**
     * Lists the base fields first and then the TCP fields, so a logged config shows every value.
     */
    override fun toString(): String {
        return "TcpPingConfigModel(" +
                "open=${this.open}, " +
                "total=${this.total}, " +
                "interval=${this.interval}, " +
                "hosts=${this.hosts}, " +
                "packet_size=$packet_size, " +
                "session=$session)"
    }
}
