package com.quavatro.ingkee.network.http.priority;

/**
 * 请求优先级
 */
public enum Priority {
    NORMAL
}
