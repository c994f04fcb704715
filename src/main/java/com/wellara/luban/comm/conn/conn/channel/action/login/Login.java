/*
 * Runs the login exchange on one channel. login() sends the LOGIN command with the configured atom
 * info and a proto-type extension, then arms a timeout check. Inbound packets reach it through
 * watchResponse: a LOGIN reply cancels the timeout and resets the backoff, then records success
 * with the gid or reports failure and schedules a retry. A RE_HANDSHAKE rescode marks the next
 * login as a reload. The volatile flags are read by isLogin and isLogging, and detach cancels the
 * retry and timeout before dropping the channel.
 */
package com.wellara.luban.comm.conn.conn.channel.action.login;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginTimeoutEvent;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.time.Backoff;
import com.wellara.luban.comm.conn.core.util.time.Timeout;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    private static final String TAG            = "Login";
    private static final UInt16 CMD            = Cmd.LOGIN;
    /**
     * Built with the configured login timeout; armed in login() and cancelled on any LOGIN reply
     * or on detach.
     */
    private final        Timeout  mTimeout;
    /**
     * Schedules reLogin attempts; reset on every LOGIN reply and cancelled on detach.
     */
    private final        Backoff  mRetry;

    private InKeConnChannel mChannel;

    private volatile boolean isLogging      = false;
    private volatile boolean isLoginSuccess = false;
    /**
     * Restamped by each login() so success and failure events report the cost of the latest
     * attempt.
     */
    private volatile long    mLoginStartTime     = ConnUtils.nowInMills();
    /**
     * Set by a RE_HANDSHAKE packet and consumed by the next login() only.
     */
    private volatile boolean isReload       = false;

    public Login(InKeConnChannel channel) {
        mChannel = channel;
        ConnectionConfiguration configuration = ConfigurationManager.getConfig();
        mTimeout = new Timeout(configuration.executorService(),
                configuration.getLoginTimeoutInMills(),
                TimeUnit.MILLISECONDS);

        mRetry = new Backoff(400, 1.5f, 2000);
    }

    public static Login attach(InKeConnChannel channel) {
        return new Login(channel);
    }

    public void detach() {
        isLogging = false;
        isLoginSuccess = false;
        mRetry.cancelRetry();
        mTimeout.cancel();
        mChannel = null;
    }

    public void watchResponse(InKeConnPacket packet) {
        // A LOGIN reply takes precedence; the rescode is only checked for packets with other
        // commands.
        if (CMD.equals(packet.cmd)) {
            onLoginResponse(packet);
        } else if (packet.rescode.equals(ResCode.RE_HANDSHAKE)) {
            isReload = true;
            // Clearing isLogging lets callers see that no login is in progress after the server
            // asks for a new handshake.
            isLogging = false;
        }
    }

    /**
     * Only clears the flag locally; nothing is sent to the server.
     */
    public void logout() {
        isLoginSuccess = false;
    }

    public boolean isLogin() {
        return isLoginSuccess;
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void login() {
        InKeConnChannel channel = mChannel;
        if (channel == null) {
            return;
        }
        // Flags are set before sending, so isLogging is already true while the request is in
        // flight.
        isLogging = true;
        isLoginSuccess = false;
        mLoginStartTime = ConnUtils.nowInMills();
        JSONObject atomInfo = ConfigurationManager.getConfig().getAtomInfo();

        if (isReload) {
            // Adds is_reload to the object returned by getAtomInfo; clearing isReload afterwards
            // limits the mark to one attempt.
            markReload(atomInfo);
            isReload = false;
        }
        ConnLog.i(TAG, getLogContent("ready to login"));

        channel.dispatchLoginStart(channel.getRawUid(), channel.getAddress());

        JSONObject ext = new JSONObject();
        // If putting proto-type fails, the stack trace is printed and the login is still sent.
        try {
            ext.put("proto-type",channel.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        channel.send(
                CMD,
                atomInfo,
                ext,
                new InKeChannelSendCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        ConnLog.e(TAG, getLogContent(String.format("login send outbound failed: code=%s msg=%s", code, msg)));
                        // The int send error code is wrapped in UInt16 so send failures and server
                        // failures share one event type.
                        onLoginFailed(UInt16.of(code), msg);
                        reLogin();
                    }

                    @Override
                    public void onSendSuccess() {
                        ConnLog.i(TAG, getLogContent("login send success"));
                    }
                });

        // Started after the send; on expiry it reports the configured timeout rather than a
        // measured time and does not retry by itself.
        mTimeout.startCheck(() -> channel.dispatchUserEvent(
                new LoginTimeoutEvent(
                        mTimeout.getTimeoutInMills(),
                        channel.getType(),
                        channel.getAddress())
        ));
    }

    private void reLogin() {
        // Runs login again on the shared executor, with the delay decided by the Backoff.
        mRetry.retry(ConfigurationManager.getConfig().executorService(), this::login);
    }


    /**
     * Resends LOGIN with the current atom info without touching the flags, timeout or retry; its
     * reply still carries the LOGIN command, so watchResponse handles it like a normal login
     * reply.
     */
    public void refreshAtomInfo() {
        InKeConnChannel channel = mChannel;
        if (channel == null) {
            return;
        }

        JSONObject atomInfo = ConfigurationManager.getConfig().getAtomInfo();

        channel.send(
                CMD,
                atomInfo,
                new InKeChannelSendCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        ConnLog.e(TAG, getLogContent(String.format("refreshAtomInfo send failed: code=%s msg=%s", code, msg)));
                    }

                    @Override
                    public void onSendSuccess() {
                        ConnLog.i(TAG, getLogContent("refreshAtomInfo send success"));
                    }
                });
    }

    ////////////////////////////////////////private//////////////////////////////////////////////////////

    private void onLoginResponse(InKeConnPacket packet) {
        ConnLog.i(TAG, getLogContent("login response: " + packet));

        // Both steps run for successful and failed replies alike, before the outcome is checked.
        mRetry.reset();
        mTimeout.cancel();
        if (ConnUtils.isSuccess(packet)) {
            onLoginSuccess(packet);
        } else {
            onLoginFailed(packet.rescode, "server code = " + packet.rescode);
        }
    }


    private void onLoginSuccess(InKeConnPacket packet) {
        InKeConnChannel channel = mChannel;

        if (channel != null) {
            // Cost is measured from the last login() call: started at 10000, reply at 10350, cost
            // 350.
            long cost = ConnUtils.nowInMills() - mLoginStartTime;
            isLogging = false;
            isLoginSuccess = true;
            // The gid is saved before the channel is told of success, so onLoginSuccess can
            // already read it.
            parseAndSaveGid(packet);
            ConnLog.i(TAG, getLogContent("login success"));
            channel.onLoginSuccess(new LoginResultEvent(true, packet.getBodyStr(), packet.rescode, cost,
                    channel.getType(), channel.getRawUid(), channel.getAddress()));
        }
    }

    private void onLoginFailed(UInt16 code, String msg) {
        InKeConnChannel channel = mChannel;

        if (channel != null) {
            long cost = ConnUtils.nowInMills() - mLoginStartTime;
            isLogging = false;
            isLoginSuccess = false;
            ConnLog.w(TAG, getLogContent("login failed, reLogin"));
            channel.dispatchLoginFailed(new LoginResultEvent(false, msg, code, cost,
                    channel.getType(), channel.getRawUid(), channel.getAddress()));
            // Every server-side failure schedules a retry while the channel is attached; detach
            // cancels it.
            reLogin();
        }
    }

    private void markReload(JSONObject atomInfo) {
        try {
            atomInfo.put("is_reload", true);
        } catch (JSONException e) {
            // A JSONException here is turned into an unchecked exception that propagates out of
            // login().
            throw new RuntimeException("impossible", e);
        }
    }

    private void parseAndSaveGid(InKeConnPacket packet) {
        InKeConnChannel channel = mChannel;
        if (channel != null) {
            // The gid field of the body JSON is stored on the channel, and the logged retcode is
            // only for logging.
            ConnUtils.parseBusBufJson(packet.getBodyJson(), json -> {
                String gid = json.optString("gid");
                ConnLog.i(TAG, getLogContent("login result, gid: " + gid + ", retCode: " + json.optInt("retcode")));
                channel.setGid(gid);
            });
        }
    }

    /**
     * Same log prefix as HeartBeat: the channel id, or "null" after detach.
     */
    private String getLogContent(String msg) {
        InKeConnChannel channel = mChannel;
        return String.format("[%s] %s", channel == null ? "null" : channel.getId(), msg);
    }
}
