package com.wellara.luban.comm.adapter.track.entity;

/**
 * 推送消息 到达 埋点事件
 */
public class TrackPushLinkArrive {

    public String uid;
    public String taskid;
}
