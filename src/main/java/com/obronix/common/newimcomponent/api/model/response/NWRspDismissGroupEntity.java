package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 解散群结果
 */
public class NWRspDismissGroupEntity<T> implements ProguardKeep {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("extra")
    public T extra;
}
