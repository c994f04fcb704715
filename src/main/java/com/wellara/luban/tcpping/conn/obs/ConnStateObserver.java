/*
 * Declares the connection lifecycle callbacks: TCP connect, handshake, login, channel activity,
 * inbound messages, exceptions and shutdown. Every method has an empty default body, so an
 * implementation overrides only the events it cares about and silently ignores the rest.
 */
package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

public interface ConnStateObserver {

    default void onShutdown() {
    }

    default void onConnectStart(String host, int ip) {
    }

    default void onConnectSuccess(String host, int ip, long cost) {
    }

    default void onConnectCanceled(String host, int ip, long cost) {
    }

    default void onConnectFailed(Throwable cause, long cost) {
    }

    default void onChannelActive() {
    }

    default void onChannelInActive() {
    }

    default void onLoginSuccess(long uid) {
    }

    default void onLoginFailed(long uid) {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onChannelRead(InkeProtocol protocol) {
    }

    /**
     * Kept separate from onConnectFailed so a timed-out connect can be told apart from other
     * failures.
     */
    default void onConnectTimeout(Throwable cause, long cost) {
    }

    default void onHandshakeStart(long uid) {
    }

    default void onHandshakeSuccess(long uid, long cost) {
    }

    default void onHandshakeFailed(long uid, long cost) {
    }

    default void onHandshakeCancel(long uid, long cost) {
    }

    default void onHandshakeTimeout(long cost) {
    }

    default void onLoginStart() {
    }

    default void onLoginCancel(long cost) {
    }

    default void onLoginTimeout(long cost) {
    }

    default void onUserEvent(Object event) {
    }
}
