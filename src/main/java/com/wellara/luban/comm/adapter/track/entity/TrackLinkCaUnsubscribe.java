package com.wellara.luban.comm.adapter.track.entity;

/**
 * 取消订阅
 *
 * <event id="link_ca_unsubscribe">
 * <entity name="quality">
 *     <stat></stat>
 *     <host></host>
 *     <port></port>
 *     <cost></cost>
 *     <cause></cause>
 *     <conn_state></conn_state>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaUnsubscribe implements TrackLinkCaEntity {

    public String stat = "";
    public String host = "";
    public String port = "";
    public String cost = "";
    public String cause = "";
    public String conn_state = "";


    @Override
    public String getEventId(String protocolName) {
        return "link_ca_unsubscribe";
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
