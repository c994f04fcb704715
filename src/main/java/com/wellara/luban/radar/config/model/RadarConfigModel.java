/*
 * Holds the radar configuration that Gson parses: an on/off switch, a name, a task interval, and
 * one optional settings object for each probe mode (HTTP, TCP and ICMP ping, and traceroute). The
 * field defaults apply when the JSON omits a key.
 */
package com.wellara.luban.radar.config.model;

import com.google.gson.annotations.SerializedName;
import com.wellara.luban.radar.core.http.HttpPingConfigModel;
import com.wellara.luban.radar.core.icmp.IcmpPingConfigModel;
import com.wellara.luban.radar.core.tcp.TcpPingConfigModel;
import com.wellara.luban.radar.core.traceroute.TraceRouteConfigModel;

/**
 * @exclude
 */
public class RadarConfigModel {

    // radar开关
    public boolean enable = false;
    // radar名称
    @SerializedName("dial_radar_name")
    public String dialRadarName = "";
    // radar任务间隔时间
    public long interval = 0L;

    /**
     * Each mode object stays null when its key is absent, so callers must check for null before
     * using a mode.
     */
    @SerializedName("mode_httpping")
    public HttpPingConfigModel httpPingConfigModel = null;
    @SerializedName("mode_tcpping")
    public TcpPingConfigModel tcpPingConfigModel = null;
    @SerializedName("mode_icmpping")
    public IcmpPingConfigModel icmpPingConfigModel = null;
    @SerializedName("mode_tracert")
    public TraceRouteConfigModel traceRouteConfigModel = null;

    @Override
    public String toString() {
        // Nested mode objects print through their own toString, or as "null".
        return "RadarConfigModel{" +
            "enable=" + enable +
            ", dialRadarName='" + dialRadarName + '\'' +
            ", interval=" + interval +
            ", httpPingConfigModel=" + httpPingConfigModel +
            ", tcpPingConfigModel=" + tcpPingConfigModel +
            ", icmpPingConfigModel=" + icmpPingConfigModel +
            ", traceRouteConfigModel=" + traceRouteConfigModel +
            '}';
    }
}
