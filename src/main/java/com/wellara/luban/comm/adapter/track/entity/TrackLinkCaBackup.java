package com.wellara.luban.comm.adapter.track.entity;

/**
 * 听音辨位连接
 * <p>
 * <event id = "link_ca_backup">
 * <entity name="quality">
 * <cost></cost>
 * <code></code>
 * <conn_state></conn_state>
 * <msg_count></msg_count>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaBackup implements TrackLinkCaEntity {
    public String cost = "";
    public String code = "";
    public String conn_state = "";
    public String msg_count = "";

    @Override
    public String getEventId(String protocolName) {
        return "link_ca_backup";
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
