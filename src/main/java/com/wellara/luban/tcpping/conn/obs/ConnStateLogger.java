/*
 * Writes each connection lifecycle event to a ConnLog as a one-line text message, so it can be
 * plugged in wherever a ConnStateObserver is accepted. Every callback formats its arguments and
 * passes them to d_ on the held delegate, except onExceptionCaught, which uses w_ so caught
 * exceptions stand out at warning level. The class keeps no state besides the delegate and does no
 * filtering, so each event produces exactly one log call.
 */
package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.tcpping.conn.utils.ConnLog;

import java.util.Locale;

public class ConnStateLogger implements ConnStateObserver {

    private final ConnLog mLogDelegate;

    public ConnStateLogger(ConnLog log) {
        // Fixed at construction; a null argument is replaced by ConnLog.defaultDelegate, so
        // callers may pass null to get the shared default.
        this.mLogDelegate = log == null ? ConnLog.defaultDelegate : log;
    }

    @Override
    public void onShutdown() {
        mLogDelegate.d_("Conn State: onShutdown");
    }

    @Override
    public void onConnectStart(String host, int ip) {
        // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale is; the
        // formats further down that omit a locale use the default one.
        String msg = String.format(Locale.ENGLISH, "Conn State: onConnectStart --> host=%s, ip=%d", host, ip);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onConnectSuccess(String host, int ip, long cost) {
        // cost is printed as a bare number, with no unit attached.
        String msg = String.format(Locale.ENGLISH, "Conn State: onConnectSuccess --> host=%s, ip=%d, cost=%d", host, ip, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onConnectCanceled(String host, int ip, long cost) {
        String msg = String.format(Locale.ENGLISH, "Conn State: onConnectCanceled --> host=%s, ip=%d, cost=%d", host, ip, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        // %s renders cause through its toString, so a null cause prints "null" instead of
        // throwing.
        String msg = String.format(Locale.ENGLISH, "Conn State: onConnectFailed --> cause=%s, cost=%d", cause, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onChannelActive() {
        mLogDelegate.d_("Conn State: onChannel Active");
    }

    @Override
    public void onChannelInActive() {
        mLogDelegate.d_("Conn State: onChannel InActive");
    }

    @Override
    public void onLoginSuccess(long uid) {
        mLogDelegate.d_("Conn State: onLoginSuccess --> " + uid);
    }

    @Override
    public void onLoginFailed(long uid) {
        mLogDelegate.d_("Conn State: onLogoutFailed");
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        mLogDelegate.w_("Conn State: onExceptionCaught --> " + cause);
    }

    @Override
    public void onChannelRead(InkeProtocol protocol) {
        // protocol is dereferenced directly, so a null protocol throws NullPointerException inside
        // this callback; cmd, seq and session are rendered through their toString.
        mLogDelegate.d_(String.format("onChannelRead: cmd=%s, seq=%s, session=%s", protocol.cmd, protocol.seq, protocol.session));
    }

    @Override
    public void onConnectTimeout(Throwable cause, long cost) {
        mLogDelegate.d_("Conn State: onConnectTimeout --> " + cause + ", cost = " + cost);
    }

    @Override
    public void onHandshakeStart(long uid) {
        mLogDelegate.d_("Conn State: onHandshakeStart --> uid = " + uid);
    }

    @Override
    public void onHandshakeSuccess(long uid, long cost) {
        // %s on a long boxes it and prints the same decimal digits %d would.
        String msg = String.format("Conn State: onHandshakeSuccess --> uid=%s, cost=%s", uid, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onHandshakeFailed(long uid, long cost) {
        String msg = String.format("Conn State: onHandshakeFailed --> uid=%s, cost=%s", uid, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onHandshakeCancel(long uid, long cost) {
        String msg = String.format("Conn State: onHandshakeCancel --> uid=%s, cost=%s", uid, cost);
        mLogDelegate.d_(msg);
    }

    @Override
    public void onHandshakeTimeout(long cost) {
        mLogDelegate.d_("Conn State: onHandshakeTimeout --> cost = " + cost);
    }

    @Override
    public void onLoginStart() {
        mLogDelegate.d_("Conn State: onLoginStart");
    }

    @Override
    public void onLoginCancel(long cost) {
        mLogDelegate.d_("Conn State: onLoginCancel --> cost=" + cost);
    }

    @Override
    public void onLoginTimeout(long cost) {
        mLogDelegate.d_("Conn State: onLoginTimeout --> cost=" + cost);
    }

    @Override
    public void onUserEvent(Object event) {
        // Concatenation calls String.valueOf on event, so a null event logs as "null".
        mLogDelegate.d_("Conn State: onUserEvent --> " + event);
    }
}
