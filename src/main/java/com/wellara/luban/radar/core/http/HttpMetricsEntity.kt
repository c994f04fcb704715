package com.wellara.luban.radar.core.http

/**
 * HTTP 拨测各阶段耗时 (毫秒)
 */
class HttpMetricsEntity {
    var address: String = ""
    var resp_code: Int = 0
    var body_size: Long = 0
    var dns_cost: Long = 0
    var tcp_connect_cost: Long = 0
    var ssl_handshake_cost: Long = 0
    var http_wrote_head_cost: Long = 0
    var http_wrote_requst_cost: Long = 0
    var http_first_rsp_cost: Long = 0
    var http_read_body_cost: Long = 0
    var http_request_cost: Long = 0
}
