/*
 * Gson model whose only field reads the bind_info JSON array into BindInfo entries.
 */
package com.obronix.common.user.api;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class PhoneBindInfoModel implements ProguardKeep {
    @SerializedName("bind_info")
    public BindInfo[] bindInfo;
}
