package com.obronix.nvwahttp.base;

import com.google.gson.annotations.SerializedName;

/**
 * 服务端回包的外层结构: dm_error 为 0 时成功, error_msg 为错误信息, data 为数据
 */
public class RspBase<T> {

    @SerializedName("dm_error")
    public int code;

    @SerializedName("error_msg")
    public String errorMsg;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
