/*
 * Extracts ping summary figures from raw ping text using one regex per figure. Fields keep their
 * defaults when nothing matches. The default lossrate of 1 only survives for instances created
 * directly, because fromStr sets it to 0 when no loss figure is found.
 */
package com.wellara.luban.radar.core.icmp

import android.util.Log

import com.wellara.luban.radar.core.common.safelyToFloat
import com.wellara.luban.radar.core.common.safelyToInt

class IcmpPingResultEntity {
    var transmitted:Int = 0 // 发送
    var received:Int = 0    // 接收
    var lossrate:Float = 1f // 丢包率
    var rttavg:Int = 0      // 平均时间
    var rttmin:Int = 0      // 最小时间
    var rttmax:Int = 0      // 最大时间
    var stddev:Int = 0      // 时间标准差
    var ttl_current:Int = 0 // 当前 TTL
    var packet_size: Long = 0 // 包数据大小
    var origin_data: String = ""    // 原始的 ping 解析字符串
    companion object {
        private const val MATCH_TRANSMITTED = """[0-9]+(?= *packets transmitted)"""
        /**
         * The optional "packets " allows both the "2 received" and the "2 packets received" forms
         * of the summary.
         */
        private const val MATCH_RECEIVED = """[0-9]+(?= *(packets )?received)"""
        /**
         * For example, "25.0% packet loss" captures 25.0, which becomes 0.25 below.
         */
        private const val MATCH_LOSS = """[0-9.]+(?=% *packet loss)"""
        private const val MATCH_TTL = """(?<=ttl=)[0-9]+(?=\b)"""
        /**
         * Accepts both stddev and mdev labels. For example, "min/avg/max/mdev = 10.1/12.5/15.9/2.3
         * ms" captures "10.1/12.5/15.9/2.3".
         */
        private const val MATCH_STATIC = """(?<=min/avg/max/((stddev)|(mdev)) = )[0-9./]+"""

        fun fromStr(pingResultStr: String): IcmpPingResultEntity {
            val entity = IcmpPingResultEntity()

            entity.transmitted = """$MATCH_TRANSMITTED""".toRegex().find(pingResultStr)?.value?.safelyToInt() ?: 0
            entity.received = """$MATCH_RECEIVED""".toRegex().find(pingResultStr)?.value?.safelyToInt() ?: 0
            entity.lossrate = (("""$MATCH_LOSS""".toRegex().find(pingResultStr)?.value?.safelyToFloat() ?: 0f) / 100f)
            // find returns the first match, so this is the TTL from the first reply line.
            entity.ttl_current = ("""$MATCH_TTL""".toRegex().find(pingResultStr)?.value?.safelyToInt(0) ?: 0)
            entity.origin_data = pingResultStr
            val statics = """$MATCH_STATIC""".toRegex().find(pingResultStr)
            if (statics == null || statics.value.isNullOrBlank()) {
                return entity
            }
            else {
                var datas = statics.value.split('/')
                // Anything other than exactly four values leaves every RTT field at 0.
                if (datas.size != 4) {
                    Log.d("IcmpPingResultEntity", "static data parse error")
                    return entity
                }
                // Values are truncated to whole milliseconds: 12.5 becomes 12.
                entity.rttmin = datas[0].safelyToFloat().toInt()
                entity.rttavg = datas[1].safelyToFloat().toInt()
                entity.rttmax = datas[2].safelyToFloat().toInt()
                entity.stddev = datas[3].safelyToFloat().toInt()
                return entity
            }
        }
    }
}
