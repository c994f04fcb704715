package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NWRspMarkConversationReadEntity<T> implements ProguardKeep {

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("extra")
    public T extra;
}
