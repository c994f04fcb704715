/*
 * Drives the login exchange over a Connection. login sends the config JSON as COMMAND_16388 and
 * schedules a timeout event, and onChannelRead routes the matching reply to handleLoginResponse. A
 * reply that NetUtils.isPacketType accepts has its gid recorded on the transport; any other reply
 * schedules a new login through the backoff timer. In both cases a LoginEvent with the result code
 * and the elapsed milliseconds is raised on the transport. The remaining ChannelListener callbacks
 * forward to ChannelEvents.
 */
package app.login;

import app.conn.constant.CommandIds;
import app.conn.constant.SessionCodes;
import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.lanmetro.DelayedScheduler;
import net.lanmetro.ExponentialBackoff;
import net.lanmetro.TimeoutEvent;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler implements ChannelListener {

    public final Connection transport;
    /**
     * Used by scheduleRelogin and reset on every handled reply, so retries after a reply start
     * again from the first delay.
     */
    public final ExponentialBackoff retryTimer = new ExponentialBackoff(400, 1.5f, 2 * 1000);
    /**
     * The timeout check waits for the connection manager's write timeout in milliseconds. It is
     * cancelled when a reply is handled or on shutdown.
     */
    public final DelayedScheduler scheduler = new DelayedScheduler(ConnectionManager.getScheduler(), ConnectionManager.getWriteTimeout(), TimeUnit.MILLISECONDS);
    /**
     * Reset by each login so that handleLoginResponse can measure how long the reply took.
     */
    public volatile long loginStartTime = NetUtils.now();
    /**
     * Set when any non-login packet carries result code CODE_113. The next login then adds
     * is_reload to the config and clears the flag.
     */
    public volatile boolean needReload = false;
    /**
     * 为true时忽略下一次登录应答
     */
    public volatile boolean ignoreNextResponse = false;

    public LoginHandler(Connection transport) {
        this.transport = transport;
    }

    public void login() {
        // A fresh attempt clears any pending ignore, so that this attempt's own reply is handled.
        ignoreNextResponse = false;
        loginStartTime = NetUtils.now();
        JSONObject configJson = ConnectionManager.getConfigJson();
        if (needReload) {
            addReloadFlag(configJson);
            needReload = false;
        }
        transport.sendPacket(CommandIds.COMMAND_16388, configJson, new Connection.SendCallback() {
            @Override
            public void onFail(int reason, Throwable throwable) {
                ConnLogger.error("Login", "login send failed", throwable);
            }

            @Override
            public void onSuccess() {
                ConnLogger.info("Login", "login send success");
            }
        });
        // 设置超时检查
        scheduler.schedule(() -> {
            TimeoutEvent msg = new TimeoutEvent(1, scheduler.getDelayMillis());
            transport.handleUserEvent(msg);
        });
    }


    public final void scheduleRelogin() {
        // login itself is the retry action, so each retry rebuilds the request and restarts the
        // elapsed-time clock.
        retryTimer.throttle(ConnectionManager.getScheduler(), this::login);
    }

    @Override
    public void onChannelRead(Packet msg) {
        // Login replies are matched by command id. Any other packet is checked only for the reload
        // result code.
        if (CommandIds.COMMAND_16388.equals(msg.cmd)) {
            handleLoginResponse(msg);
        } else if (msg.resultCode.equals(SessionCodes.CODE_113)) {
            needReload = true;
        }

    }

    @Override
    public void onShutdown() {
        retryTimer.cancel();
        scheduler.cancel();
    }

    public final void handleLoginResponse(Packet msg) {
        ConnLogger.info("Login", "login response: " + msg);
        if (ignoreNextResponse) {
            ignoreNextResponse = false;
            return;
        }
        // Any handled reply restarts the backoff, so a later failure retries from the shortest
        // delay.
        retryTimer.reset();
        // 收到响应，不再检查
        scheduler.cancel();
        if (NetUtils.isPacketType(msg)) {
            processLoginResult(msg);
        } else {
            ConnLogger.debug("Login", "login failed, reLogin");
            scheduleRelogin();
        }
        // 派发登录响应事件
        long pass = NetUtils.now() - loginStartTime;
        transport.handleUserEvent(new LoginEvent(SessionCodes.CODE_0_ALT.equals(msg.resultCode), msg.resultCode, pass));
    }

    public final void addReloadFlag(JSONObject configObj) {
        try {
            configObj.put("is_reload", true);
        } catch (JSONException e) {
            // key不应该错误，这里 impossible
            throw new RuntimeException("impossible", e);
        }
    }

    public final void processLoginResult(Packet packet) {
        // gid is read with optString, so a missing field gives an empty string, which is still
        // passed to setGid.
        NetUtils.dispatchJson(packet.text, json -> {
            String gid = json.optString("gid");
            ConnLogger.info("Login", "login result, gid: " + gid + ", retCode: " + json.optInt("retcode"));
            transport.setGid(gid);
        });
    }

    // region: ChannelEvents

    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
    }

    @Override
    public void onConnectCanceled(Address address, long consumed) {
        ChannelEvents.notifyConnectCanceled(this, address, consumed);
    }

    @Override
    public void onConnectFailed(Throwable th, long consumed) {
        ChannelEvents.notifyConnectFailed(this, th, consumed);
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Address address, long consumed) {
        ChannelEvents.notifyConnectSuccess(this, address, consumed);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ChannelEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onUserEvent(Object evt) {
        ChannelEvents.notifyUserEvent(this, evt);
    }


    // endregion: ChannelEvents

}
