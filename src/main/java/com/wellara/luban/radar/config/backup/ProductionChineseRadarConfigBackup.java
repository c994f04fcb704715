/*
 * Supplies a fixed fallback radar configuration: an enabled radar on a 600 interval with all four
 * probe types switched on, each aimed at one target. The constructor fills the inherited fields by
 * calling one private factory per probe type. Each factory builds a new model with its values in
 * constructor order.
 */
package com.wellara.luban.radar.config.backup;

import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

import java.util.Collections;

public class ProductionChineseRadarConfigBackup extends BackupRadarConfigModel {
    public ProductionChineseRadarConfigBackup() {
        enable = true;
        dialRadarName = "端上默认国内拨测";
        // 600 is above the checker's interval floor of 300, so correctThreshold keeps it
        // unchanged.
        interval = 600L;

        httpPingConfigModel = getDefaultHttpPingConfig();
        tcpPingConfigModel = getDefaultTcpPingConfig();
        icmpPingConfigModel = getDefaultIcmpPingConfig();
        traceRouteConfigModel = getDefaultTraceRouteConfig();
    }

    private HttpPingConfigModel getDefaultHttpPingConfig() {
        // Arguments are open, total 3, interval 2, body size 64 and one target URL. All of these
        // fall inside the checker's HTTP ranges, so none is corrected.
        return new HttpPingConfigModel(
                true,
                3L,
                2L,
                64L,
                Collections.singletonList("https://cn-radar.example/api/lunban/radar/ping")
        );
    }

    private TcpPingConfigModel getDefaultTcpPingConfig() {
        // The fifth argument, 7777, is the session value, which the threshold checker passes
        // through without bounds.
        return new TcpPingConfigModel(
                true,
                3L,
                2L,
                64L,
                7777L,
                Collections.singletonList("203.0.113.10:1301")
        );
    }

    private IcmpPingConfigModel getDefaultIcmpPingConfig() {
        // Arguments are open, total, interval, packets per round (10, within 1..50) and packet
        // size (64, within 0..1024).
        return new IcmpPingConfigModel(
                true,
                3L,
                2L,
                10L,
                64L,
                Collections.singletonList("203.0.113.10")
        );
    }

    private TraceRouteConfigModel getDefaultTraceRouteConfig() {
        // One trace is run (total 1) with 3 packets per hop, 64-byte packets and a 30-hop limit,
        // which is inside the checker's 20..255 hop range.
        return new TraceRouteConfigModel(
                true,
                1L,
                2L,
                3L,
                64L,
                30L,
                Collections.singletonList("203.0.113.10")
        );
    }

}
