/*
 * Runs one login exchange over a TCP ping connection channel. login sends the configured atom info
 * as a LOGIN command and starts a timeout, and the server's reply arrives through the read
 * observer registered in the constructor. Whichever of a server reply, a send failure or the
 * timeout settles the attempt reports to the state dispatcher and the optional login callback,
 * then calls shutdown. shutdown unregisters the observer, cancels the timeout and reports a
 * still-pending login as cancelled. After it, login and incoming reads do nothing, so an instance
 * serves a single attempt.
 */
package com.wellara.luban.tcpping.conn.phase.login;

import com.wellara.luban.tcpping.conn.TcpPingConnectionChannel;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.msg.MsgCallback;
import com.wellara.luban.tcpping.conn.obs.ChannelReadObserver;
import com.wellara.luban.tcpping.conn.obs.ConnStateDispatcher;
import com.wellara.luban.tcpping.conn.phase.login.exp.LoginFailedException;
import com.wellara.luban.tcpping.conn.phase.login.exp.LoginTimeoutException;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import com.wellara.luban.tcpping.conn.utils.time.Timeout;

import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

public class Login {

    private static final String TAG = "TcpPingLogin";
    private final TcpPingConnectionChannel mConnectionChannel;
    private final ConnStateDispatcher mStateDispatcher;
    private final LoginCallback mLoginCallback;

    /**
     * 登陆耗时
     */
    private volatile long loginStartTime = ConnUtils.nowInMills();
    /**
     * 是否是重试更新atom信息了
     */
    private volatile boolean isRefreshAtomInfo = false;
    private final ConnectionConfiguration mConfig;
    private final Timeout mTimeout;
    /**
     * Set by login and cleared by each path that settles the attempt; shutdown uses it to decide
     * whether to report a cancellation.
     */
    private volatile boolean isLogging = false;

    /**
     * Kept as a field so shutdown can remove the same observer reference that the constructor
     * added.
     */
    private final ChannelReadObserver mConnStateObserver = this::onChannelRead;

    /**
     * Once set, this is never cleared, so the instance cannot log in again.
     */
    private boolean isShutdown = false;

    public Login(ConnectionConfiguration mConfig, TcpPingConnectionChannel mConnectionChannel, ConnStateDispatcher mStateDispatcher, LoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
        this.mConnectionChannel = mConnectionChannel;
        this.mStateDispatcher = mStateDispatcher;
        this.mConfig = mConfig;
        // The timeout length comes from the configuration in milliseconds and runs on the
        // configuration's executor.
        this.mTimeout = new Timeout(mConfig.executorService(), mConfig.getLoginTimeoutInMills(), TimeUnit.MILLISECONDS);
        mConnectionChannel.addChannelReadObserver(mConnStateObserver);
    }

    public void login(MsgCallback callback) {

        if (isShutdown) {
            return;
        }

        isLogging = true;
        ConnLog.i(TAG, "3. login");
        mStateDispatcher.onLoginStart();

        // mark
        isRefreshAtomInfo = false;
        // Every reported cost is measured from this moment; for example, a reply 1500 ms later
        // reports a cost of 1500.
        loginStartTime = ConnUtils.nowInMills();
        JSONObject atomInfo = mConfig.getAtomInfo();

        // 发送登陆请求
        mConnectionChannel.send(Cmd.LOGIN, atomInfo, new MsgCallback() {
            @Override
            public void onFailed(int resCode, Throwable e, JSONObject msg, long costInMills) {
                isLogging = false;
                long cost = ConnUtils.nowInMills() - loginStartTime;
                // If the channel supplies no throwable, a LoginFailedException carrying the
                // channel's current error takes its place.
                final Throwable finalT = e == null
                        ? new LoginFailedException("outbound msg send failed, " + getChannelErrorInfo()) : e;
                mStateDispatcher.onLoginFailed(cost);
                if (mLoginCallback != null) {
                    // The login callback always gets the generic login-fail code, while the
                    // per-call callback below gets the channel's own resCode.
                    mLoginCallback.onFailed(MsgCallback.CODE_LOGIN_FAIL, finalT, cost);
                }

                if (callback != null) {
                    callback.onFailed(resCode, finalT, msg, cost);
                }

                shutdown();
            }

            @Override
            public void onSuccess(JSONObject msg, long costInMills) {
                // This only confirms the send, so login state is left alone until the server's
                // LOGIN reply arrives.
                long cost = ConnUtils.nowInMills() - loginStartTime;
                if (callback != null) {
                    callback.onSuccess(msg, cost);
                }
            }
        });

        // Started after the send is handed off; it fires onLoginTimeout unless a counted reply or
        // shutdown cancels it first.
        mTimeout.startCheck(() -> onLoginTimeout(mTimeout.getTimeoutInMills()));
    }

    public void onChannelRead(InkeProtocol protocol) {

        if (isShutdown) {
            return;
        }

        if (Cmd.LOGIN.equals(protocol.cmd)) {
            handleLoginResponse(protocol);
        }
    }

    private void handleLoginResponse(InkeProtocol protocol) {
        isLogging = false;
        final long cost = ConnUtils.nowInMills() - loginStartTime;
        // A reply taken while this flag is set is dropped without cancelling the timeout or
        // reporting anything. Clearing the flag lets the next reply count.
        if (isRefreshAtomInfo) {
            // 忽略此次更新结果
            isRefreshAtomInfo = false;
            return;
        }

        mTimeout.cancel();

        if (ConnUtils.isSuccess(protocol)) {
            onLoginSuccess(protocol, cost);
        } else {
            onLoginFailed(protocol, cost);
        }
    }

    private synchronized void onLoginFailed(InkeProtocol protocol, long cost) {
        // from server
        mStateDispatcher.onLoginFailed(cost);
        if (mLoginCallback != null) {
            // A missing server rescode falls back to the generic login-fail code.
            mLoginCallback.onFailed(protocol.rescode == null ? MsgCallback.CODE_LOGIN_FAIL : protocol.rescode.intValue(),
                    new LoginException("login failed from server: " + protocol.text), cost);
        }
        shutdown();
    }

    private synchronized void onLoginSuccess(InkeProtocol protocol, long cost) {
        // from server
        mStateDispatcher.onLoginSuccess(cost);
        if (mLoginCallback != null) {
            mLoginCallback.onSuccess(cost);
        }
        shutdown();
    }

    private synchronized void onLoginTimeout(long timeoutInMills) {
        isLogging = false;
        // The configured timeout is reported as the cost instead of the measured elapsed time.
        mStateDispatcher.onLoginTimeout(timeoutInMills);
        if (mLoginCallback != null) {
            mLoginCallback.onFailed(MsgCallback.CODE_LOGIN_FAIL, new LoginTimeoutException("login timeout, " + getChannelErrorInfo()), timeoutInMills);
        }
        shutdown();
    }

    public void shutdown() {

        if (isShutdown) {
            return;
        }

        isShutdown = true;

        mConnectionChannel.removeChannelReadObserver(mConnStateObserver);
        mTimeout.cancel();
        // Every settled path clears isLogging before calling shutdown, so a cancellation is
        // reported only when shutdown is called while a login is still pending.
        if (isLogging) {
            isLogging = false;
            long cost = ConnUtils.nowInMills() - loginStartTime;
            mStateDispatcher.onLoginCancel(cost);
            if (mLoginCallback != null) {
                mLoginCallback.onFailed(MsgCallback.CODE_LOGIN_FAIL, new LoginException("shutdown manually, " + getChannelErrorInfo()), cost);
            }
        }
    }

    public String getChannelErrorInfo() {
        return "Channel Error=" + mConnectionChannel.getCurrentError();
    }

}
