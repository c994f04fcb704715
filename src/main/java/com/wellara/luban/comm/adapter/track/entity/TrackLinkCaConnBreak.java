/*
 * Carries the fields of one connection-break quality event and gives the sender the event id, log
 * type and delivery mode to report it under; the sender uploads the object itself, with its public
 * fields, as the payload.
 */
package com.wellara.luban.comm.adapter.track.entity;

import java.util.List;

/**
 * 听音辨位断连接
 *
 * <event id="link_ca_conn_break">
 * <entity name="quality">
 * <host></host>
 * <port></port>
 * <conn></conn>
 * <cause></cause>
 * <conn_state></conn_state>
 * <active></active>
 * <net_status></net_status>
 * <net_score></net_score>
 * <stability_score></stability_score>
 * <wait_score></wait_score>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaConnBreak implements TrackLinkCaEntity {
    public String host = "";
    public String port = "";
    public String conn = "";
    public String cause = "";
    public String conn_state = "";
    public List<String> active = null;
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";

    @Override
    public String getEventId(String protocolName) {
        // The match ignores case, so "TCP" keeps the plain id, while any other protocol, for
        // example "quic", yields "link_ca_quic_conn_break"; a null protocol throws here.
        if (protocolName.equalsIgnoreCase("tcp")){
            return "link_ca_conn_break";
        }
        return String.format("link_ca_%s_conn_break",protocolName);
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
