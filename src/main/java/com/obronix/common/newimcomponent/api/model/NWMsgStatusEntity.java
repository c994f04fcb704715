package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 消息状态 (撤回)
 */
public class NWMsgStatusEntity implements ProguardKeep {

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("version_id")
    public long versionId;

    @SerializedName("msg_id")
    public long messageId;

    @SerializedName("recall_status")
    public int recallStatus;

    /**
     * 撤回的是会话的最后一条消息
     */
    @SerializedName("is_last_msg")
    public boolean isLastMsg;
}
