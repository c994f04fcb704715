/*
 * Signals whether a connection opened, passing the elapsed milliseconds on success and failure
 * alike.
 */
package com.wellara.luban.tcpping.conn;

public interface TcpPingConnOpenCallback {
    void onSuccess(long trpcReqCostInMills);

    void onFailed(int errorCode, Throwable cause, long costInMills);
}
