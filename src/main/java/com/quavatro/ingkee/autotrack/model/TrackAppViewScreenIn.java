package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: 进入页面
 */
public class TrackAppViewScreenIn {
    public String screen_name;
    public String screen_time;
    public String last_screen_name;
    public String last_screen_time;
}
