/*
 * Runs the client handshake on a connection channel and reacts to the server's answers.
 * handshake() builds an encrypted request, keeps its random key, sends it, and starts a timer that
 * dispatches a timeout event to the channel. Packets passed to watchResponse either finish the
 * handshake or lead to a retry on the shared executor through the backoff. A successful reply
 * installs a new Rc4Manager on the channel, and an RSA-key-expired reply replaces the public key
 * in the shared configuration before retrying. The state fields are volatile because send
 * callbacks and scheduled retries can run on other threads, and detach() turns any later calls
 * into no-ops by dropping the channel.
 */
package com.wellara.luban.comm.conn.conn.channel.action.handshake;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeTimeoutEvent;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.time.Backoff;
import com.wellara.luban.comm.conn.core.util.time.Timeout;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.conn.crypto.Rc4Util;
import com.wellara.conn.core.crypto.RsaKey;

public class Handshake {

    private static final String TAG = "Handshake";

    private static final UInt16 CMD = Cmd.HAND_SHAKE_USER_CONNECTION;

    /**
     * Reset at each handshake() and used for the reported cost: a start at 1000 ms and a reply at
     * 1250 ms give a cost of 250.
     */
    private volatile long mHandshakeStartTime = ConnUtils.nowInMills();

    private volatile boolean isHandshaking = false;
    private volatile boolean isSuccess = false;
    /**
     * Random key of the latest request, used to RC4-decrypt both the success body and the
     * RSA-expired body. A retry overwrites it, so a late reply to an earlier request would be
     * decrypted with the newer key.
     */
    private volatile String mDecryptionKey = "";

    /**
     * Not final because detach() nulls it. Methods copy it into a local first, so a concurrent
     * detach cannot null it between the null check and its use.
     */
    private InKeConnChannel mChannel;
    private final Backoff mRetry;
    private final Timeout mTimeout;


    public Handshake(InKeConnChannel channel) {
        this.mChannel = channel;
        this.mRetry = new Backoff(400, 1.5f, 2000);
        this.mTimeout = new Timeout(ConfigurationManager.getConfig().executorService(),
                ConfigurationManager.getConfig().getHandshakeTimeoutInMills(), TimeUnit.MILLISECONDS);
    }

    public static Handshake attach(InKeConnChannel channel) {
        return new Handshake(channel);
    }

    public boolean isHandshaking() {
        return isHandshaking;
    }

    /**
     * 握手是否成功
     *
     * @return true: 成功
     */
    public boolean isHandshakeSuccess() {
        return isSuccess;
    }

    /**
     * 发起握手
     */
    public void handshake() {
        InKeConnChannel channel = mChannel;
        if (null == channel) {
            return;
        }

        final UInt64 uid = channel.getUid();

        // The flags are set before sending, so isHandshaking() already reads true if a send
        // callback fires at once.
        isHandshaking = true;
        isSuccess = false;

        ConnLog.i(TAG, getLogContent("start handshake"));
        this.mHandshakeStartTime = ConnUtils.nowInMills();

        final HandshakeRequest request = new HandshakeRequest(uid, ConfigurationManager.getConfig());
        // The key is stored before send() so that it is already in place when the reply is
        // decrypted.
        mDecryptionKey = request.getRawRandomKey();
        final byte[] data = request.getEncryptedBodyBytes();
        final JSONObject headers = request.getHeaders();

        channel.dispatchHandshakeStart(uid.rawValue, channel.getAddress());
        channel.send(CMD, data, headers, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String cause) {
                ConnLog.e(TAG, getLogContent(
                        String.format("send handshake request failed, code=%s  cause=%s", code, cause)));
                Handshake.this.onHandshakeFail(UInt16.of(code),
                        String.format("outbound send failed: code=%s", code));
            }

            @Override
            public void onSendSuccess() {
                ConnLog.i(TAG, getLogContent("send handshake request success"));
            }
        });

        // This timer is cancelled only by onHandshakeResult or detach(). On expiry it only
        // dispatches an event and does not retry itself.
        mTimeout.startCheck(() -> channel.dispatchUserEvent(new HandshakeTimeoutEvent(
                mTimeout.getTimeoutInMills(), channel.getType(), channel.getAddress())));
    }


    private void reHandshake(String reason) {
        ConnLog.i(TAG, getLogContent(String.format("reHandshake for reason: %s", reason)));
        ScheduledExecutorService executor = ConfigurationManager.getConfig().executorService();
        // The retry re-runs handshake() on the shared executor. If the channel has been detached
        // by then, handshake() returns at its null check.
        mRetry.retry(executor, this::handshake);
    }

    /**
     * 监听握手回应
     *
     * @param packet 协议包
     */
    public void watchResponse(InKeConnPacket packet) {
        // Only handshake replies are matched by cmd. The rescode checks below apply to any packet,
        // and rescodes not listed here are ignored.
        if (packet.cmd.equals(CMD)) {
            onHandshakeResult(packet);
            return;
        }

        if (packet.rescode.equals(ResCode.RSA_KEY_EXPIRED)) {
            onRsaKeyExpired(packet);
            return;
        }

        if (packet.rescode.equals(ResCode.RE_HANDSHAKE)) {
            reHandshake("server reboot");
            return;
        }

        if (packet.rescode.equals(ResCode.RC4_KEY_EXPIRED)) {
            reHandshake("rc4 expired");
        }
    }


    /**
     * 服务端返回握手回的结果
     *
     * @param packet 协议包
     */
    private void onHandshakeResult(InKeConnPacket packet) {
        // The backoff is reset on every handshake reply, failures included, before onHandshakeFail
        // schedules the next attempt.
        mRetry.reset();
        mTimeout.cancel();
        if (ConnUtils.isSuccess(packet)) {
            onHandshakeSuccess(packet);
        } else {
            onHandshakeFail(packet.rescode, "server code = " + packet.rescode);
        }
    }

    /**
     * 握手成功
     *
     * @param packet 协议包
     */
    private void onHandshakeSuccess(InKeConnPacket packet) {
        // These flags change even when the channel has already been detached.
        isSuccess = true;
        isHandshaking = false;
        InKeConnChannel channel = mChannel;
        if (null != channel) {
            final long cost = ConnUtils.nowInMills() - mHandshakeStartTime;

            // The body is RC4-decrypted with this handshake's random key, and its key field seeds
            // the channel's Rc4Manager.
            HandshakeResponse response = HandshakeResponse.fromJson(
                    ConnUtils.bytes2Str(Rc4Util.rc4Crypt(packet.getBody(), mDecryptionKey)));
            channel.setRc4Manager(new Rc4Manager(response.key));

            ConnLog.i(TAG, getLogContent("handshake success"));
            ConnSocketAddress address = channel.getAddress();
            // 通知握手成功
            channel.onHandshakeSuccess(new HandshakeResultEvent(true, packet.rescode, cost,
                    channel.getType(), channel.getRawUid(), "success", address));
        }
    }

    /**
     * 握手失败
     *
     * @param resCode 结果码
     * @param detail  错误详情
     */
    private void onHandshakeFail(UInt16 resCode, String detail) {
        InKeConnChannel channel = mChannel;
        if (null != channel) {
            // 通知握手失败
            final long cost = ConnUtils.nowInMills() - mHandshakeStartTime;
            // isHandshaking is left true here, since a retry follows at once.
            ConnLog.w(TAG, getLogContent("on handshake failed, now retry: " + detail));

            ConnSocketAddress address = channel.getAddress();
            // The failure is dispatched first and a retry is then scheduled. This also happens for
            // send failures reported by the callback, and no retry limit is applied here.
            channel.dispatchHandshakeFailed(new HandshakeResultEvent(false, resCode, cost,
                    channel.getType(), channel.getRawUid(), detail, address));
            // 开始重新握手
            reHandshake("handshake failed");
        }
    }

    /**
     * key 过期
     *
     * @param packet 协议包
     */
    private void onRsaKeyExpired(InKeConnPacket packet) {
        // The body is decrypted with the current random key and parsed as an RsaKey. The new key
        // is stored in the shared configuration before the retry starts.
        final String rawResponse = ConnUtils.bytes2Str(Rc4Util.rc4Crypt(packet.getBody(), mDecryptionKey));
        ConnLog.w(TAG, getLogContent("rsa key 过期, new key: " + rawResponse));

        RsaKey key = RsaKey.fromJson(rawResponse);
        ConfigurationManager.getConfig().getRsaManager().setPublicKey(key);
        reHandshake("rsa key expired");
    }

    /**
     * Cancels the timer and the backoff and drops the channel. A retry that is already scheduled
     * then finds no channel and does nothing.
     */
    public void detach() {
        isHandshaking = false;
        isSuccess = false;
        mTimeout.cancel();
        mRetry.reset();
        mChannel = null;
    }

    private String getLogContent(String content) {
        InKeConnChannel channel = mChannel;
        // Log lines are prefixed with the channel id, or with "null" after detach().
        return String.format("[%s] %s", null == channel ? "null" : channel.getId(), content);
    }

}
