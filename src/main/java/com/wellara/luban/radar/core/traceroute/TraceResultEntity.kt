/*
 * Holds the packet settings and text output of one traceroute run.
 */
package com.wellara.luban.radar.core.traceroute

class TraceResultEntity(
    val packet_size: Long,
    val packet_cnt_per: Long,
    val detail: String
)
