/*
 * Carries the fields of one handshake quality event, including its result, cost and address
 * refresh time, and gives the event id, log type and non-real-time flag the sender reports it
 * under.
 */
package com.wellara.luban.comm.adapter.track.entity;

import java.util.List;

/**
 * 听音辨位 握手 事件
 *
 * <event id="link_ca_handshake">
 * <entity name="quality">
 * <stat></stat>
 * <host></host>
 * <port></port>
 * <cost></cost>
 * <cause></cause>
 * <conn_state></conn_state>
 * <address_refresh_time></address_refresh_time>
 * <active></active>
 * <net_status></net_status>
 * <net_score></net_score>
 * <stability_score></stability_score>
 * <wait_score></wait_score>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaHandshake implements TrackLinkCaEntity {
    public String stat = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";
    public String address_refresh_time = "";
    /**
     * Left null, unlike the string fields, which all start empty.
     */
    public List<String> active = null;
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";

    @Override
    public String getEventId(String protocolName) {
        // Comparing from the constant means a null protocol gets the formatted id instead of
        // throwing; "quic" gives "link_ca_quic_handshake", and "tcp" in any case gives the plain
        // id.
        return "tcp".equalsIgnoreCase(protocolName) ? "link_ca_handshake" : String.format("link_ca_%s_handshake",protocolName);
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
