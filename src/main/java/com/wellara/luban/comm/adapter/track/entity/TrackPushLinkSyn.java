/*
 * Plain field holder for a push message SYN tracking event.
 */
package com.wellara.luban.comm.adapter.track.entity;

/**
 * 推送消息SYN 埋点事件
 */
public class TrackPushLinkSyn {

    public String uid;
    public String stat;
    public String cause;
    public String taskid;
}
