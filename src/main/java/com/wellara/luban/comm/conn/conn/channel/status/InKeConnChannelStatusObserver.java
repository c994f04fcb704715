/*
 * Callback interface for connection-lifecycle stages. Every method is a default no-op, so an
 * implementer overrides just the stages it needs. Extending the base status observer lets
 * instances sit in the base dispatcher's receiver list.
 */
package com.wellara.luban.comm.conn.conn.channel.status;

import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public interface InKeConnChannelStatusObserver extends InKeChannelStatusObserver {
    default void onConnectStart(ConnSocketAddress addr) { }
    default void onConnectSuccess(ConnectSuccessResult connectSuccessEvent) { }
    default void onConnectFailed(ConnectFailResult connectFailEvent) { }
    default void onConnectCanceled(ConnectCancelResult connectCancelEvent) { }

    /**
     * The handshake callbacks get a uid and address at start, and a HandshakeResultEvent on
     * success or failure.
     */
    default void onHandshakeStart(long uid, ConnSocketAddress addr){}
    default void onHandshakeSuccess(HandshakeResultEvent event){}
    default void onHandshakeFailed(HandshakeResultEvent event){}

    default void onLoginStart(long uid,ConnSocketAddress addr){}

    default void onLoginSuccess(LoginResultEvent event){}

    default void onLoginFailed(LoginResultEvent resultEvent){}

    /**
     * Logout reports only success; there is no start or failure callback.
     */
    default void onLogoutSuccess(long uid,ConnSocketAddress addr){}

}
