package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 踢人结果
 */
public class NWRspKickoutGroupEntity<T> implements ProguardKeep {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("member_id")
    public long memberId;

    @SerializedName("extra")
    public T extra;
}
