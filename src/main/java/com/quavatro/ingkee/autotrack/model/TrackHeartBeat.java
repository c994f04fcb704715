package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: 心跳
 */
public class TrackHeartBeat {
    public String time;
}
