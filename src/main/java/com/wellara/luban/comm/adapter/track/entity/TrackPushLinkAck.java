package com.wellara.luban.comm.adapter.track.entity;

/**
 * 推送消息 确认 埋点事件
 */
public class TrackPushLinkAck {

    public String uid;
    public String taskid;
}
