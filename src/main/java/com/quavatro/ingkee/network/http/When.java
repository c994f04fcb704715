package com.quavatro.ingkee.network.http;

public enum When {
    /**
     * 总是Not null
     */
    ALWAYS,
    /**
     * 与字段绑定Not null
     */
    BIND;
}
