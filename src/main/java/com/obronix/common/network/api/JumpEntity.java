/*
 * Gson-mapped jump payload with short JSON keys; @Keep preserves field names for reflection, and
 * HttpInterceptor.excuteGlobalDialog receives it.
 */
package com.obronix.common.network.api;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class JumpEntity {
    @SerializedName("ccl")
    public String ccl;

    @SerializedName("ctt")
    public String ctt;

    @SerializedName("cfm")
    public String cfm;

    @SerializedName("una")
    public boolean una;

    @SerializedName("url")
    public String url;

    @SerializedName("jt")
    public int jt;

    @SerializedName("tt")
    public String tt;
}
