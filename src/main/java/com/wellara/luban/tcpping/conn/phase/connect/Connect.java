/*
 * Opens one TCP connection through a Netty Bootstrap and turns the result into calls on both a
 * ConnStateDispatcher and a ConnectCallback. openConnection validates host and port, reports the
 * start, then begins an asynchronous connect whose listener sorts the outcome into success,
 * cancellation, timeout or other failure, notifying the dispatcher first and the callback second.
 * The pending ChannelFuture is kept in a field guarded by the instance lock, which isConnecting,
 * cancelConnect and getActiveChannel read to query, abort or reuse the latest attempt.
 */
package com.wellara.luban.tcpping.conn.phase.connect;

import android.text.TextUtils;

import com.wellara.luban.tcpping.conn.obs.ConnStateDispatcher;
import com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectFailedException;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import xin.banana.base.Optional;

public class Connect {

    private static final String TAG = "TcpPingConnect";

    private final ConnStateDispatcher stateDispatcher;
    /**
     * Future of the most recent openConnection call; each call replaces it, so the query methods
     * only ever see the latest attempt.
     */
    private ChannelFuture connectFuture;

    public Connect(ConnStateDispatcher stateDispatcher) {
        this.stateDispatcher = stateDispatcher;
    }

    public void openConnection(Bootstrap bootstrap, String host, int port, ConnectCallback callback) {
        if (TextUtils.isEmpty(host)) {
            //host不能为空
            callback.onFailed(new ConnectFailedException("empty or null host = " + host), 0);
            return;
        }
        // Rejected input goes straight to callback.onFailed with cost 0 and never reaches the
        // dispatcher, since no connect was attempted.
        if (0 > port || port > 0xFFFF) {
            //端口号 0-65535（ 0xFFFF ）
            callback.onFailed(new ConnectFailedException("invalid port = " + port), 0);
            return;
        }
        ConnLog.i(TAG, "1. connect");
        stateDispatcher.onConnectStart(host, port);
        // Every cost reported below, including the synchronous-exception path, is measured from
        // this reading.
        long now = ConnUtils.nowInMills();
        try {
            // Netty runs the listener immediately on this thread if the future is already complete
            // when addListener is called, otherwise later on the channel's event loop.
            ChannelFuture f = bootstrap.connect(host, port).addListener(future -> {
                long cost = ConnUtils.nowInMills() - now;
                if (future.isSuccess()) {
                    onConnectSuccess(host, port, callback, cost);
                } else if (future.isCancelled()) {
                    onConnectCancelled(host, port, callback, cost);
                } else {
                    onConnectFailed(callback, future.cause(), cost);
                }
            });
            // Published under the same lock that isConnecting, cancelConnect and getActiveChannel
            // take.
            synchronized (this) {
                connectFuture = f;
            }
        } catch (Exception e) {//connect 方法 有可能会抛异常
            // A synchronous throw is reported as a plain failure to both dispatcher and callback,
            // without the timeout check in onConnectFailed, and connectFuture keeps its previous
            // value.
            long cost = ConnUtils.nowInMills() - now;
            stateDispatcher.onConnectFailed(e, cost);
            callback.onFailed(e, cost);
        }
    }

    private void onConnectSuccess(String host, int port, ConnectCallback callback, long cost) {
        stateDispatcher.onConnectSuccess(host, port, cost);
        // The channel is read from the stored future, not from the future passed to the listener.
        callback.onSuccess(connectFuture.channel(), host, port, cost);
    }

    private void onConnectCancelled(String host, int port, ConnectCallback callback, long cost) {
        stateDispatcher.onConnectCanceled(host, port, cost);
        callback.onCancel(host, port, cost);
    }

    private void onConnectFailed(ConnectCallback callback, Throwable cause, long cost) {
        // A failed future without a cause is still reported with a non-null Throwable, so
        // callbacks need not handle null.
        if (cause == null) {
            cause = new ConnectFailedException("unknown cause");
        }
        // Netty's ConnectTimeoutException is wrapped in this package's ConnectTimeoutException so
        // callbacks can recognise a timeout by type; the dispatcher still receives the original
        // Netty exception.
        if (cause instanceof io.netty.channel.ConnectTimeoutException) {
            stateDispatcher.onConnectTimeout(cause, cost);
            callback.onFailed(new com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectTimeoutException(cause), cost);
        } else {
            stateDispatcher.onConnectFailed(cause, cost);
            callback.onFailed(cause, cost);
        }
    }

    public synchronized boolean isConnecting() {
        return connectFuture != null && !connectFuture.isDone();
    }

    public synchronized void cancelConnect() {
        if (connectFuture == null) {
            return;
        }
        if (!connectFuture.isDone()) {
            // If the cancel succeeds, the listener takes its isCancelled branch and reports
            // through onConnectCancelled.
            connectFuture.cancel(true);
        }
    }

    public synchronized Channel getActiveChannel() {
        // Returns null when there has been no attempt yet or when the attempt's channel is not
        // active.
        return Optional.ofNullable(connectFuture)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }
}
