package com.wellara.luban.comm.adapter.track.entity;

/**
 * 听音辨位 rtt
 * <p>
 * <event id="link_ca_conn_rtt">
 * <entity name="quality">
 * <rtt></rtt>
 * <coutry></coutry>
 * <provience></provience>
 * <city></city>
 * <net_status></net_status>
 * <net_score></net_score>
 * <stability_score></stability_score>
 * <wait_score></wait_score>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaConnRtt implements TrackLinkCaEntity {

    public String rtt = "";
    public String coutry = "";
    public String provience = "";
    public String city = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";

    @Override
    public String getEventId(String protocolName) {
        return "link_ca_conn_rtt";
    }

    @Override
    public String getLogType() {
        return "quality";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }
}
