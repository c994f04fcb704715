/*
 * Gson-mapped base response whose isSuccess is true only when dm_error is 0, which is also the int
 * default when the key is absent.
 */
package com.obronix.common.network.api;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class BaseModel implements ProguardKeep {
    public static final int CODE_SUCCESS = 0;

    @SerializedName("error_msg")
    public String error_msg;

    @SerializedName("dm_error")
    public int dm_error;

    public boolean isSuccess() {
        return dm_error == CODE_SUCCESS;
    }
}
