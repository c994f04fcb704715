/*
 * Callbacks for connection lifecycle events. Every method has an empty default body, so an
 * implementation overrides only the events it needs. The status manager stores any new status
 * before calling these, so a callback that queries the manager sees the updated state. Each call
 * is wrapped so that an exception is logged and the remaining observers still run.
 */
package com.wellara.luban.comm.conn.conn.status;

import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectFailedEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectStartEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectSuccessEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

import java.util.List;

public interface ConnStateObserver {

    default void onConnectStart() {
    }

    default void onConnectCanceled(List<ConnectCancelResult> resultList) {
    }

    /**
     * The failure list is passed through unchanged from dispatchConnectSuccessEvent.
     */
    default void onConnectSuccess(ConnectSuccessResult successResult, List<ConnectFailResult> failResultList) {
    }

    default void onConnectFailed(List<ConnectFailResult> resultList) {
    }

    /**
     * maxTimeoutMillis is passed through unchanged from dispatchHandshakeStart.
     */
    default void onHandshakeStart(long maxTimeoutMillis) {
    }

    default void onHandshakeSuccess(HandshakeResultEvent event) {
    }

    default void onHandshakeFailed(HandshakeResultEvent event) {
    }

    default void onLoginStart(long maxTimeoutMillis) {
    }

    default void onLoginSuccess(LoginResultEvent event) {
    }

    default void onLoginFailed(LoginResultEvent event) {
    }

    /**
     * Delivered even after shutdown, unlike the handshake, login, message and user-event
     * callbacks.
     */
    default void onLogoutSuccess() {
    }

    default void onConnectionInactive() {
    }

    default void onChannelConnectStart(ChannelConnectStartEvent startEvent) {
    }

    default void onChannelConnectSuccess(ChannelConnectSuccessEvent successEvent) {
    }

    default void onChannelConnectFailed(ChannelConnectFailedEvent failedEvent) {
    }

    default void onUserEvent(Object userEvent) {
    }

    default void onReceiveMsg(InKeConnPacket packet) {
    }

    /**
     * Called after the manager stores status 8. The guarded dispatches return early from then on,
     * as long as isShutdown() reports true.
     */
    default void onShutdown() {
    }

}
