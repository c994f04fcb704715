package com.wellara.luban.comm.adapter.track.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 听音辨位 connect 事件
 *
 * <event id="link_ca_connect">
 * <entity name="quality">
 * <stat></stat>
 * <host></host>
 * <port></port>
 * <cost></cost>
 * <cause></cause>
 * <conn_state></conn_state>
 * <address_refresh_time></address_refresh_time>
 * <active></active>
 * <other_failed_addrs>
 * <item>
 * <host></host>
 * <port></port>
 * <cost></cost>
 * <cause></cause>
 * <address_refresh_time></address_refresh_time>
 * </item>
 * <item>
 * <host></host>
 * <port></port>
 * <cost></cost>
 * <cause></cause>
 * <address_refresh_time></address_refresh_time>
 * </item>
 * <item><host></host>
 * <port></port>
 * <cost></cost>
 * <cause></cause>
 * <address_refresh_time></address_refresh_time>
 * </item>
 * </other_failed_addrs>
 * <net_status></net_status>
 * <net_score></net_score>
 * <stability_score></stability_score>
 * <wait_score></wait_score>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaConnect implements TrackLinkCaEntity {

    public String stat  = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";
    public String address_refresh_time = "";
    public List<String> active = new ArrayList<>();
    public List<IpPortConnectResult> other_failed_addrs = new ArrayList<>();
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";

    @Override
    public String getEventId(String protocolName) {
        if (protocolName.equalsIgnoreCase("tcp")){
            return "link_ca_connect";
        }
        return String.format("link_ca_%s_connect",protocolName);
    }

    @Override
    public String getLogType() {
        return "quality";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }

    public static class IpPortConnectResult {
        public String host = "";
        public String port = "";
        public String cost = "";
        public String cause = "";
        public String address_refresh_time = "";
    }
}
