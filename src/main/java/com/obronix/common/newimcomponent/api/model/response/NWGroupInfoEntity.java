package com.obronix.common.newimcomponent.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 建群结果: 群信息; T 业务扩展
 */
public class NWGroupInfoEntity<T> implements ProguardKeep {

    @SerializedName("group_id")
    public long groupId;

    @SerializedName("name")
    public String groupName;

    @SerializedName("portrait")
    public String portrait;

    @SerializedName("owner_id")
    public long ownerId;

    @SerializedName("member_count")
    public int memberCount;

    @SerializedName("extra")
    public T extra;
}
