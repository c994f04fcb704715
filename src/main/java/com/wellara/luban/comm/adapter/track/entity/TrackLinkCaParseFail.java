package com.wellara.luban.comm.adapter.track.entity;

/**
 * 听音辨位 parse_fail 事件
 *
 * <event id="link_ca_parse_fail">
 * <entity name="quality">
 *      <host></host>
 *      <port></port>
 *      <cmd></cmd>
 *      <seq></seq>
 *      <version></version>
 *      <rescode></rescode>
 *      <body_len></body_len>
 *      <cause></cause>
 *      <conn_state></conn_state>
 *      <net_status></net_status>
 *      <net_score></net_score>
 *      <stability_score></stability_score>
 *      <wait_score></wait_score>
 * </entity>
 * <track_event_config name="quality" real_time="false"/>
 * </event>
 */
public class TrackLinkCaParseFail implements TrackLinkCaEntity {
    public String host = "";
    public String port = "";
    public String cmd = "";
    public String seq = "";
    public String version = "";
    public String rescode = "";
    public String body_len = "";
    public String cause = "";
    public String conn_state = "";
    public String net_status = "";
    public String net_score = "";
    public String stability_score = "";
    public String wait_score = "";

    @Override
    public String getEventId(String protocolName) {
        return "link_ca_parse_fail";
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
