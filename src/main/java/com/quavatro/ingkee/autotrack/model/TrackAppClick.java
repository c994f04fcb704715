package com.quavatro.ingkee.autotrack.model;

/**
 * 全埋点事件: 点击事件
 */
public class TrackAppClick {
    public String screen_name;
    public String xpath;
    public String key_id;
}
