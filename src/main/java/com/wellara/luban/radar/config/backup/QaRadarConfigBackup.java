/*
 * Builds a fallback radar configuration with the same probe values as
 * ProductionChineseRadarConfigBackup but with its own targets. The constructor sets the radar as
 * enabled with a 600 interval, then fills each of the four probe slots from a private factory.
 * Every factory returns a fresh model whose values already sit inside
 * RadarConfigThresholdChecker's ranges.
 */
package com.wellara.luban.radar.config.backup;

import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

import java.util.Collections;

/**
 * 专门给qa环境使用的拨测配置信息，采集数据上报到qa环境
 */
public class QaRadarConfigBackup extends BackupRadarConfigModel {
    public QaRadarConfigBackup() {
        enable = true;
        dialRadarName = "端上默认QA拨测";
        // The interval matches the production backup, so both fallbacks probe at the same rate.
        interval = 600L;

        httpPingConfigModel = getDefaultHttpPingConfig();
        tcpPingConfigModel = getDefaultTcpPingConfig();
        icmpPingConfigModel = getDefaultIcmpPingConfig();
        traceRouteConfigModel = getDefaultTraceRouteConfig();
    }

    private HttpPingConfigModel getDefaultHttpPingConfig() {
        return new HttpPingConfigModel(
                true,
                3L,
                2L,
                64L,
                Collections.singletonList("https://qa-radar.example/api/lunban/radar/ping")
        );
    }

    private TcpPingConfigModel getDefaultTcpPingConfig() {
        // Constructor order is open, total, interval, packet size, session (7777), hosts; the
        // checker clamps only the first three numbers.
        return new TcpPingConfigModel(
                true,
                3L,
                2L,
                64L,
                7777L,
                Collections.singletonList("203.0.113.30:1301")
        );
    }

    private IcmpPingConfigModel getDefaultIcmpPingConfig() {
        // Values are open, total 3, interval 2, 10 packets per round and 64-byte packets, against
        // a single host.
        return new IcmpPingConfigModel(
                true,
                3L,
                2L,
                10L,
                64L,
                Collections.singletonList("203.0.113.30")
        );
    }

    private TraceRouteConfigModel getDefaultTraceRouteConfig() {
        // Hops is the sixth argument (30); the checker would raise anything below 20.
        return new TraceRouteConfigModel(
                true,
                1L,
                2L,
                3L,
                64L,
                30L,
                Collections.singletonList("203.0.113.30")
        );
    }
}
