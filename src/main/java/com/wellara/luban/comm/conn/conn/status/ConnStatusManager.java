/*
 * Tracks one connection's progress as a numeric status held in a ConnectStatus and sends each
 * lifecycle event to every registered observer. Each dispatch method first stores the status its
 * event implies and then calls the matching callback. Handshake, login, message and user-event
 * dispatches do nothing once isShutdown() is true. Connect, channel, inactive, logout and shutdown
 * events are delivered regardless. Every observer call goes through safe, so one throwing observer
 * neither stops the loop nor reaches the dispatching caller.
 */
package com.wellara.luban.comm.conn.conn.status;

import com.wellara.luban.comm.conn.conn.ConnectStatus;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectFailedEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectStartEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectSuccessEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnStatusManager {
    private static final String TAG = "ConnStateManager";
    private final ConnectStatus mConnectionStatus;
    /**
     * A copy-on-write set, so observers can register or unregister from another thread, or from
     * inside a callback, while a dispatch is running. Adding the same observer twice keeps only
     * one entry.
     */
    private final Set<ConnStateObserver> mObservers;

    public ConnStatusManager() {
        mConnectionStatus = new ConnectStatus();
        mObservers = new CopyOnWriteArraySet<>();
    }

    public void registerObserver(ConnStateObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(ConnStateObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Returns a copy, so changes the caller makes to the list do not touch the registered set.
     */
    public List<ConnStateObserver> getObservers() {
        return new CopyOnWriteArrayList<>(mObservers);
    }

    public void setConnectionStatus(int status) {
        mConnectionStatus.setStatus(status);
    }

    public ConnectStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public boolean isConnectSuccess() {
        return mConnectionStatus.isConnectSuccess();
    }

    public boolean isHandshakeStarted() {
        return mConnectionStatus.isHandshakeStarted();
    }

    public boolean isHandshakeSuccess() {
        return mConnectionStatus.isHandshakeSuccess();
    }

    public boolean isLoginStarted() {
        return mConnectionStatus.isLoginStarted();
    }

    public boolean isLoginSuccess() {
        return mConnectionStatus.isLoginSuccess();
    }

    public boolean isShutdown() {
        return mConnectionStatus.isShutDown();
    }

    /**
     * Stores 0, the same value a canceled connect stores.
     */
    public void dispatchConnectionInactive() {
        setConnectionStatus(0);
        ConnUtils.foreach(mObservers, observer -> safe(observer::onConnectionInactive));
    }

    public void dispatchChannelConnectStart(ChannelConnectStartEvent startEvent) {
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onChannelConnectStart(startEvent)));
    }

    public void dispatchChannelConnectSuccess(ChannelConnectSuccessEvent successEvent) {
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onChannelConnectSuccess(successEvent)));
    }

    public void dispatchChannelConnectFailed(ChannelConnectFailedEvent failedEvent) {
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onChannelConnectFailed(failedEvent)));
    }

    /**
     * Stores 1 before notifying observers.
     */
    public void dispatchConnectStartEvent() {
        setConnectionStatus(1);
        ConnUtils.foreach(mObservers, observer -> safe(observer::onConnectStart));
    }

    /**
     * Stores 2, then passes both the winning result and the failure list to observers.
     */
    public void dispatchConnectSuccessEvent(ConnectSuccessResult successResult, List<ConnectFailResult> failResults) {
        setConnectionStatus(2);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onConnectSuccess(successResult, failResults)));
    }

    public void dispatchConnectCanceledEvent(List<ConnectCancelResult> cancelResults) {
        setConnectionStatus(0);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onConnectCanceled(cancelResults)));
    }

    /**
     * Leaves the status unchanged, unlike cancel, which resets it to 0.
     */
    public void dispatchConnectFailedEvent(List<ConnectFailResult> failResults) {
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onConnectFailed(failResults)));
    }

    /**
     * Dropped after shutdown, so a late handshake cannot move the status away from 8.
     */
    public void dispatchHandshakeStart(long maxTimeoutMillis) {
        if (isShutdown()) {
            return;
        }
        setConnectionStatus(3);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onHandshakeStart(maxTimeoutMillis)));
    }

    public void dispatchHandshakeSuccessEvent(HandshakeResultEvent event) {
        if (isShutdown()) {
            return;
        }
        // Stores 4 only on success; a handshake failure keeps the status stored by
        // dispatchHandshakeStart.
        setConnectionStatus(4);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onHandshakeSuccess(event)));
    }

    public void dispatchHandshakeFailedEvent(HandshakeResultEvent event) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onHandshakeFailed(event)));
    }

    public void dispatchLoginStart(long maxTimeoutMillis) {
        if (isShutdown()) {
            return;
        }
        // Stores 5 only when not shut down.
        setConnectionStatus(5);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onLoginStart(maxTimeoutMillis)));
    }

    public void dispatchLoginSuccessEvent(LoginResultEvent event) {
        if (isShutdown()) {
            return;
        }
        // Stores 6; a login failure stores nothing.
        setConnectionStatus(6);
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onLoginSuccess(event)));
    }

    public void dispatchLoginFailedEvent(LoginResultEvent event) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onLoginFailed(event)));
    }

    public void dispatchReceiveMsg(InKeConnPacket packet) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onReceiveMsg(packet)));
    }

    public void dispatchUserEvent(Object userEvent) {
        if (isShutdown()) {
            return;
        }
        ConnUtils.foreach(mObservers, observer -> safe(() -> observer.onUserEvent(userEvent)));
    }

    /**
     * Observers are always told, but status 7 is stored only when not shut down, so a logout after
     * shutdown keeps status 8.
     */
    public void dispatchLogoutSuccessEvent() {
        if (!isShutdown()) {
            setConnectionStatus(7);
        }
        ConnUtils.foreach(mObservers, observer -> safe(observer::onLogoutSuccess));
    }


    /**
     * Not guarded: it stores 8 even if already shut down and notifies observers again.
     */
    public void dispatchShutdownEvent() {
        setConnectionStatus(8);
        ConnUtils.foreach(mObservers, observer -> safe(observer::onShutdown));
    }

    public void clearObservers() {
        mObservers.clear();
    }

    /**
     * Catches Exception only; an Error thrown by an observer still propagates and ends the
     * dispatch loop.
     */
    private void safe(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            ConnLog.e(TAG, "exception caught", e);
        }

    }


}
