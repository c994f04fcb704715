/*
 * Connect reports each openConnection outcome here: a usable channel, a failure or timeout, or a
 * cancellation.
 */
package com.wellara.luban.tcpping.conn.phase.connect;

import io.netty.channel.Channel;

public interface ConnectCallback {

    void onSuccess(Channel channel, String host, int port, long cost);

    void onFailed(Throwable cause, long cost);

    void onCancel(String host, int port, long cost);
}
