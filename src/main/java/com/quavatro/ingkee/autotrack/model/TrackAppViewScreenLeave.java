package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: 离开页面
 */
public class TrackAppViewScreenLeave {
    public String screen_name;
    public String leave_screen_time;
}
