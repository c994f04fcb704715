package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: App退到后台
 */
public class TrackAppEnd {
    public String end_time;
}
