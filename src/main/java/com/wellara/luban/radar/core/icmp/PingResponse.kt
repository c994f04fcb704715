/*
 * Sorts raw ping output into failure or success. Failure gives code 500, the raw text as msg and
 * an unparsed entity whose lossrate is 1. Success gives code 0 with a parsed entity.
 */
package com.wellara.luban.radar.core.icmp

class PingResponse {
    var code: Int = 0
    var msg: String = ""
    var data: IcmpPingResultEntity? = null

    companion object {
        fun fromStr(srcStr: String?): PingResponse {
            if (srcStr.isNullOrBlank()
                || srcStr.contains("unknown host", ignoreCase = true)
                || srcStr.contains("inaccessible", ignoreCase = true)
                || !srcStr.contains("ping statistics", ignoreCase = true)) {
                return PingResponse().apply {
                    code = 500
                    // The fallback text applies only to null input; a blank string is kept as it
                    // is.
                    msg = srcStr ?: "ping 执行失败"
                    data = IcmpPingResultEntity()
                }
            }

            return PingResponse().apply {
                code = 0
                data = IcmpPingResultEntity.fromStr(srcStr)
            }
        }
    }

}
