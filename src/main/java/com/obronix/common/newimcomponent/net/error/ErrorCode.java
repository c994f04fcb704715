/*
 * Integer error codes for data, parameter and internal failures, all negative.
 */
package com.obronix.common.newimcomponent.net.error;

public class ErrorCode {
    // 数据错误
    public static final int DATA_ERROR = -1;
    // 参数错误
    public static final int PARAMETER_ERROR = -1001;

    // 内部错误
    public static final int CODE_INNER_ERROR = -1000;
}
