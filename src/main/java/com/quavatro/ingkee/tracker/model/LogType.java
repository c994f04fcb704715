/*
 * Enumerates the kinds of tracker log. Each constant maps to a lowercase name through a fixed,
 * insertion-ordered, unmodifiable map built by CollectionUtils.dict, and getName looks constants
 * up in it.
 */
package com.quavatro.ingkee.tracker.model;

import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 日志类型
 */
public enum LogType implements Serializable {
    Click, //用户点击或者滑动等行为
    Visit,
    Basic,
    Quality, //性能相关数据
    Action,
    Batch,  //批量log数据
    Other;

    public static final Map<LogType, String> type2NameMap = CollectionUtils.dict(
            CollectionUtils.pair(Click, "click"),
            CollectionUtils.pair(Visit, "visit"),
            CollectionUtils.pair(Basic, "basic"),
            CollectionUtils.pair(Quality, "quality"),
            CollectionUtils.pair(Action, "action"),
            CollectionUtils.pair(Batch, "batch"),
            CollectionUtils.pair(Other, "other")
    );

    /**
     * Returns null for a null type, since the map holds no null key.
     */
    public static String getName(final LogType type) {
        return LogType.type2NameMap.get(type);
    }
}
