package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 退群结果
 */
public class NWRspQuitGroupEntity<T> implements ProguardKeep {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("extra")
    public T extra;
}
