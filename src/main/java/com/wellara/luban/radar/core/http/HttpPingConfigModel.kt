package com.wellara.luban.radar.core.http

import com.wellara.luban.radar.core.base.BaseConfigModel

class HttpPingConfigModel(
    open: Boolean,
    total: Long,
    interval: Long,
    val body_size: Long,
    hosts: List<String>) : BaseConfigModel(open, total, interval, hosts) {

    override fun toString(): String {
        return "HttpPingConfigModel(open=$open, total=$total, interval=$interval, hosts=$hosts, body_size=$body_size)"
    }
}
