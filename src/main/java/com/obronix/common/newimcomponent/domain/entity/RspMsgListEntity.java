/*
 * Gson model of one page of messages: a has_more flag plus messages kept as raw JSON elements for
 * later decoding.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RspMsgListEntity {

    @SerializedName("has_more")
    public boolean hasMore;

    /**
     * 消息列表
     */
    @SerializedName("msgs")
    public List<JsonElement> messageList;

}
