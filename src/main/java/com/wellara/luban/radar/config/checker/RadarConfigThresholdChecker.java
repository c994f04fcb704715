/*
 * Clamps the numeric settings of a radar configuration into fixed ranges and returns a corrected
 * copy. correctThreshold raises the top-level interval to its floor, then passes each of the four
 * probe sub-configs to its own corrector. Each corrector reads the fields through getters, clamps
 * them through correct, and builds a new sub-config from the results. A clamp that changes a value
 * is logged through logCorrectAction with the radar name and the field label. Null sub-configs
 * stay null, and hosts, the open flag and the TCP session are carried over unchecked.
 */
package com.wellara.luban.radar.config.checker;

import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;
import com.quavatro.ingkee.logger.IKLog;

import java.util.List;

public class RadarConfigThresholdChecker {
    private static final String TAG = "RadarConfigThresholdChecker";
    /**
     * This is the lowest top-level interval accepted. It has no matching ceiling.
     */
    private static final long RADAR_INTERVAL_FLOOR = 300;
    // http ping threshold
    private static final long HTTP_PING_TOTAL_FLOOR = 1;
    private static final long HTTP_PING_TOTAL_CEIL = 20;
    private static final long HTTP_PING_INTERVAL_FLOOR = 2;
    private static final long HTTP_PING_BODY_SIZE_FLOOR = 0;
    /**
     * 1024 * 100 = 102400, so an HTTP body size of 200000 is cut to 102400.
     */
    private static final long HTTP_PING_BODY_SIZE_CEIL = 1024 * 100;

    // tcp ping threshold
    private static final long TCP_PING_TOTAL_FLOOR = 1;
    private static final long TCP_PING_TOTAL_CEIL = 20;
    private static final long TCP_PING_INTERVAL_FLOOR = 1;
    private static final long TCP_PING_PACKET_SIZE_FLOOR = 0;
    /**
     * 20 * 1024 = 20480 is the largest TCP packet size kept.
     */
    private static final long TCP_PING_PACKET_SIZE_CEIL = 20 * 1024;

    // icmp ping threshold
    private static final long ICMP_PING_TOTAL_FLOOR = 1;
    private static final long ICMP_PING_TOTAL_CEIL = 20;
    private static final long ICMP_PING_INTERVAL_FLOOR = 2;
    private static final long ICMP_PING_PACKET_CNT_PER_FLOOR = 1;
    private static final long ICMP_PING_PACKET_CNT_PER_CEIL = 50;
    private static final long ICMP_PING_PACKET_SIZE_FLOOR = 0;
    private static final long ICMP_PING_PACKET_SIZE_CEIL = 1024;

    // trace route threshold
    private static final long TRACE_ROUTE_TOTAL_FLOOR = 1;
    private static final long TRACE_ROUTE_TOTAL_CEIL = 5;
    private static final long TRACE_ROUTE_INTERVAL_FLOOR = 2;
    /**
     * Unlike the other floors, the hop floor is well above 1. A hop limit of 10 is raised to 20,
     * and one of 300 is cut to 255.
     */
    private static final long TRACE_ROUTE_HOPS_FLOOR = 20;
    private static final long TRACE_ROUTE_HOPS_CEIL = 255;
    private static final long TRACE_ROUTE_PACKET_CNT_PER_FLOOR = 1;
    private static final long TRACE_ROUTE_PACKET_CNT_PER_CEIL = 5;
    private static final long TRACE_ROUTE_PACKET_SIZE_FLOOR = 0;
    private static final long TRACE_ROUTE_PACKET_SIZE_CEIL = 1024;

    /**
     * The argument must be non-null, because its fields are read at once, and a null one fails
     * with NullPointerException. The input is never written to; a new RadarConfigModel is filled
     * instead, so callers must use the return value.
     */
    public RadarConfigModel correctThreshold(RadarConfigModel radarConfigModel) {
        String dialRadarName = radarConfigModel.dialRadarName;
        long interval = radarConfigModel.interval;
        // The interval is checked inline rather than through correct, with only a floor. An
        // interval of 100 becomes 300 and is logged, while 600 passes unchanged.
        if (interval < RADAR_INTERVAL_FLOOR) {
            logCorrectAction(dialRadarName, "interval", interval, RADAR_INTERVAL_FLOOR);
            interval = RADAR_INTERVAL_FLOOR;
        }

        RadarConfigModel result = new RadarConfigModel();
        result.enable = radarConfigModel.enable;
        result.dialRadarName = dialRadarName;
        result.interval = interval;
        // Each corrector receives the radar name so that its log lines can be traced back to this
        // configuration.
        result.httpPingConfigModel = correctHttpPingConfigThreshold(dialRadarName, radarConfigModel.httpPingConfigModel);
        result.icmpPingConfigModel = correctIcmpPingConfigModelThreshold(dialRadarName, radarConfigModel.icmpPingConfigModel);
        result.tcpPingConfigModel = correctTcpPingConfigModelThreshold(dialRadarName, radarConfigModel.tcpPingConfigModel);
        result.traceRouteConfigModel = correctTraceRouteConfigModelThreshold(dialRadarName, radarConfigModel.traceRouteConfigModel);
        return result;
    }

    private IcmpPingConfigModel correctIcmpPingConfigModelThreshold(String dialRadarName,
                                                                    IcmpPingConfigModel icmpPingConfigModel) {
        // A missing probe type stays missing in the result rather than being filled with defaults.
        if (icmpPingConfigModel == null) {
            return null;
        }

        // A tag such as "<name>-IcmpPingConfig" prefixes every correction log line for this probe.
        String tag = String.format("%s-%s", dialRadarName, "IcmpPingConfig");
        long total = icmpPingConfigModel.getTotal();
        long interval = icmpPingConfigModel.getInterval();
        long packet_cnt_per = icmpPingConfigModel.getPacket_cnt_per();
        long packet_size = icmpPingConfigModel.getPacket_size();
        List<String> hosts = icmpPingConfigModel.getHosts();

        total = correct(tag, "total", total, ICMP_PING_TOTAL_FLOOR, ICMP_PING_TOTAL_CEIL);
        // Intervals get only a lower bound. Passing null as ceil makes correct skip the upper
        // check.
        interval = correct(tag, "interval", interval, ICMP_PING_INTERVAL_FLOOR, null);
        packet_cnt_per = correct(tag, "packetCnrPer", packet_cnt_per, ICMP_PING_PACKET_CNT_PER_FLOOR, ICMP_PING_PACKET_CNT_PER_CEIL);
        packet_size = correct(tag, "packetSize", packet_size, ICMP_PING_PACKET_SIZE_FLOOR, ICMP_PING_PACKET_SIZE_CEIL);

        // The argument order must match the constructor: open, total, interval, packets per round,
        // packet size, hosts.
        return new IcmpPingConfigModel(icmpPingConfigModel.getOpen(), total, interval, packet_cnt_per, packet_size, hosts);
    }

    private TraceRouteConfigModel correctTraceRouteConfigModelThreshold(String dialRadarName,
                                                                        TraceRouteConfigModel traceRouteConfigModel) {
        if (traceRouteConfigModel == null) {
            return null;
        }

        String tag = String.format("%s-%s", dialRadarName, "TraceRouteConfig");
        long total = traceRouteConfigModel.getTotal();
        long interval = traceRouteConfigModel.getInterval();
        long packet_cnt_per = traceRouteConfigModel.getPacket_cnt_per();
        long packet_size = traceRouteConfigModel.getPacket_size();
        long hops = traceRouteConfigModel.getHops();
        List<String> hosts = traceRouteConfigModel.getHosts();

        total = correct(tag, "total", total, TRACE_ROUTE_TOTAL_FLOOR, TRACE_ROUTE_TOTAL_CEIL);
        interval = correct(tag, "interval", interval, TRACE_ROUTE_INTERVAL_FLOOR, null);
        packet_cnt_per = correct(tag, "packetCnrPer", packet_cnt_per, TRACE_ROUTE_PACKET_CNT_PER_FLOOR, TRACE_ROUTE_PACKET_CNT_PER_CEIL);
        packet_size = correct(tag, "packetSize", packet_size, TRACE_ROUTE_PACKET_SIZE_FLOOR, TRACE_ROUTE_PACKET_SIZE_CEIL);
        // A trace route has the most bounded fields: five values are each clamped independently
        // before the model is rebuilt.
        hops = correct(tag, "hops", hops, TRACE_ROUTE_HOPS_FLOOR, TRACE_ROUTE_HOPS_CEIL);

        // The order here is open, total, interval, packets per hop, packet size, hops, hosts;
        // swapping two long values would compile but misplace them.
        return new TraceRouteConfigModel(traceRouteConfigModel.getOpen(), total, interval, packet_cnt_per, packet_size, hops, hosts);
    }

    private HttpPingConfigModel correctHttpPingConfigThreshold(String dialRadarName,
                                                               HttpPingConfigModel httpPingConfigModel) {
        if (httpPingConfigModel == null) {
            return null;
        }

        String tag = String.format("%s-%s", dialRadarName, "HttpPingConfig");
        long total = httpPingConfigModel.getTotal();
        long interval = httpPingConfigModel.getInterval();
        long body_size = httpPingConfigModel.getBody_size();
        List<String> hosts = httpPingConfigModel.getHosts();

        total = correct(tag, "total", total, HTTP_PING_TOTAL_FLOOR, HTTP_PING_TOTAL_CEIL);
        interval = correct(tag, "interval", interval, HTTP_PING_INTERVAL_FLOOR, null);
        // The body size floor is 0, so only negative sizes are raised, and sizes above 102400 are
        // cut.
        body_size = correct(tag, "bodySize", body_size, HTTP_PING_BODY_SIZE_FLOOR, HTTP_PING_BODY_SIZE_CEIL);

        return new HttpPingConfigModel(httpPingConfigModel.getOpen(), total, interval, body_size, hosts);
    }

    private TcpPingConfigModel correctTcpPingConfigModelThreshold(String dialRadarName,
                                                                  TcpPingConfigModel tcpPingConfigModel) {
        if (tcpPingConfigModel == null) {
            return null;
        }

        String tag = String.format("%s-%s", dialRadarName, "TcpPingConfig");
        long total = tcpPingConfigModel.getTotal();
        long interval = tcpPingConfigModel.getInterval();
        long packet_size = tcpPingConfigModel.getPacket_size();
        // The session is read only to be passed through unchanged, since no bound applies to it.
        long session = tcpPingConfigModel.getSession();
        List<String> hosts = tcpPingConfigModel.getHosts();

        total = correct(tag, "total", total, TCP_PING_TOTAL_FLOOR, TCP_PING_TOTAL_CEIL);
        interval = correct(tag, "interval", interval, TCP_PING_INTERVAL_FLOOR, null);
        packet_size = correct(tag, "packetSize", packet_size, TCP_PING_PACKET_SIZE_FLOOR, TCP_PING_PACKET_SIZE_CEIL);

        return new TcpPingConfigModel(tcpPingConfigModel.getOpen(), total, interval, packet_size, session, hosts);
    }

    /**
     * @param floor 适用于整型的小于操作
     * @param ceil  适用于整型的大于操作
     */
    private long correct(String dialRadarTag, String warningIndex,
                         long needCorrectValue, Long floor, Long ceil) {
        // With neither bound given, the value is returned as is and nothing is logged.
        if (floor == null && ceil == null) {
            return needCorrectValue;
        }
        // The floor is checked first, so a value below it returns the floor without reaching the
        // ceiling test. With floor 1 and ceil 20, 0 becomes 1 and 25 becomes 20, and both are
        // logged, while 7 is returned silently. The Long bounds are unboxed only after their null
        // checks.
        if (floor != null && needCorrectValue < floor) {
            logCorrectAction(dialRadarTag, warningIndex, needCorrectValue, floor);
            return floor;
        }
        if (ceil != null && needCorrectValue > ceil) {
            logCorrectAction(dialRadarTag, warningIndex, needCorrectValue, ceil);
            return ceil;
        }
        return needCorrectValue;
    }

    private void logCorrectAction(String dialRadarTag, String warningIndex, Object needCorrectValue, Object correctValue) {
        // The values arrive as boxed longs, so toString prints plain decimal numbers. Each line
        // carries the tag, the field label, the old value and the new value.
        IKLog.i(TAG, String.format("%s内容修正: 字段名称=%s, 当前值=%s, 修正值=%s", dialRadarTag, warningIndex,
                needCorrectValue.toString(), correctValue.toString()));
    }

}
