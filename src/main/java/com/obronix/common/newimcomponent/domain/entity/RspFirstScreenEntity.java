package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首屏消息
 */
public class RspFirstScreenEntity {

    @SerializedName("has_more")
    public boolean hasMore;

    @SerializedName("msgs")
    public List<JsonElement> messageList;
}
