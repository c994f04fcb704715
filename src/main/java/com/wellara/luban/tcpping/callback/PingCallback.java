/*
 * Reports a ping's outcome, passing the report on success and failure alike.
 */
package com.wellara.luban.tcpping.callback;

public interface PingCallback {
    void onSuccess(TcpPingReport report);

    void onFailed(int errorCode, String errorMsg, Throwable cause, TcpPingReport report);
}
