/*
 * Lists five cache policies; the shown code attaches no behavior to them.
 */
package com.quavatro.ingkee.network.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE,//不走缓存
    REQUEST_FAILED_READ_CACHE,//请求失败后，读缓存
    IF_NONE_CACHE_REQUEST,//如果没有缓存就请求
    FIRST_CACHE_THEN_REQUEST,
}
