package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class NWRspTotalUnReadCountEntity<T> implements ProguardKeep {

    @SerializedName("unread_count")
    public int unreadCount;

    @SerializedName("extra")
    public T extra;
}
