/*
 * Sends errors back over a Flutter method channel, turning a numeric code into the string code
 * that the error reply takes, with one shared constant for bad arguments.
 */
package com.wellara.inke_network;

import io.flutter.plugin.common.MethodChannel;

class ErrorContract {

    public static class ErrorInfo {
        final String errorCode;
        final String errorMsg;

        ErrorInfo(long errorCode, String errorMsg) {
            // The reply's error code is a string, so -10000 is sent as "-10000".
            this.errorCode = String.valueOf(errorCode);
            this.errorMsg = errorMsg;
        }
    }

    public static final ErrorInfo argumentsError = new ErrorInfo(-10000, "参数错误");

    static void reportError(MethodChannel.Result result, ErrorInfo errorInfo, String detail) {
        result.error(errorInfo.errorCode, errorInfo.errorMsg, detail);
    }
}
