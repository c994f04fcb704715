package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: App回到前台
 */
public class TrackAppStart {
    public String start_time;
    public String first_start;
}
