/*
 * Holds a service-info JSON response as Gson maps it: the data payload plus the dm_error code and
 * error_msg text.
 */
package com.obronix.common.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ServiceInfoModel implements ProguardKeep {
    @SerializedName("data")
    public ServiceInfoData data;

    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    @Override
    public String toString() {
        // Appends data's own toString after the closing brace, so a null data prints as null.
        return "ServiceInfoModel{" +
                ", dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                '}' + data;
    }
}
