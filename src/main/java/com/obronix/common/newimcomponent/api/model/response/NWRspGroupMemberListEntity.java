package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

import java.util.List;

/**
 * 群成员列表; M 成员, T 业务扩展
 */
public class NWRspGroupMemberListEntity<M, T> implements ProguardKeep {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("members")
    public List<M> members;

    @SerializedName("extra")
    public T extra;
}
