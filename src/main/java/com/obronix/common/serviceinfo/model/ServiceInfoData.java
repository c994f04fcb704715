/*
 * Gson model of a server list payload: an md5 string and a list of url/key entries, with defaults
 * used when a field is absent.
 */
package com.obronix.common.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

import java.util.Collections;
import java.util.List;

public class ServiceInfoData implements ProguardKeep {
    @SerializedName("md5")
    public String md5 = "";

    @SerializedName("server")
    public List<ServerUrlModel> servers = Collections.emptyList();

}
