/*
 * Gson model of one page of message statuses, with a has_more flag and statuses parsed directly
 * into NWMsgStatusEntity objects.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

import java.util.List;

public class RspMsgStatusListEntity {


    @SerializedName("has_more")
    public boolean hasMore;


    @SerializedName("msgs")
    public List<NWMsgStatusEntity> msgStatusList;
}
