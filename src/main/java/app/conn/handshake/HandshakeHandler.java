/*
 * Runs the session handshake on a Connection. startHandshake builds a request whose body carries
 * an RSA-encrypted token and a fresh client nonce, writes it, and arms a read-timeout timer that
 * raises a TimeoutEvent. When onChannelRead sees a reply with the handshake command, the timer and
 * backoff are reset, the body is passed through rc4Crypt keyed by the stored nonce, and the JSON
 * key becomes the Rc4Cipher that encrypt and decrypt then use. Result codes for an expired RSA
 * key, a server restart or an expired RC4 key start a new handshake through the backoff; the RSA
 * case installs the new key first. Other listener callbacks are only passed on through
 * ChannelEvents.
 */
package app.conn.handshake;

import android.text.TextUtils;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.SessionCodes;
import app.conn.crypto.Rc4Cipher;
import app.connection2.Connection;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.lanmetro.DelayedScheduler;
import net.lanmetro.ExponentialBackoff;
import net.lanmetro.TimeoutEvent;
import net.calnovan.ConnLogger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import static app.conn.crypto.Rc4Util.rc4Crypt;
import static app.connection.ConnectionManager.getReadTimeout;
import static app.connection.ConnectionManager.getRsaManager;
import static app.connection.ConnectionManager.getScheduler;
import static app.net.protocol.ChannelEvents.notifyChannelActive;
import static app.net.protocol.ChannelEvents.notifyChannelInactive;
import static app.net.protocol.ChannelEvents.notifyConnectCanceled;
import static app.net.protocol.ChannelEvents.notifyConnectFailed;
import static app.net.protocol.ChannelEvents.notifyConnectStart;
import static app.net.protocol.ChannelEvents.notifyConnectSuccess;
import static app.net.protocol.ChannelEvents.notifyExceptionCaught;
import static app.net.protocol.ChannelEvents.notifyUserEvent;
import static net.calnovan.NetUtils.decodeUtf8;
import static net.calnovan.NetUtils.isPacketType;
import static net.calnovan.NetUtils.now;

/**
 * 处理握手请求
 */
public class HandshakeHandler implements ChannelListener {
    public final Connection conn;
    public final UInt16 command;
    /**
     * reHandshake runs startHandshake through this backoff, and both a handshake reply and
     * shutdown reset it.
     */
    public final ExponentialBackoff backoff = new ExponentialBackoff(400, 1.5f, 2000);
    /**
     * Uses the connection read timeout in milliseconds; startHandshake arms it, and a reply or
     * shutdown cancels it, so only an unanswered request fires its TimeoutEvent.
     */
    public final DelayedScheduler timer = new DelayedScheduler(getScheduler(), getReadTimeout(), TimeUnit.MILLISECONDS);
    /**
     * Set when a request is sent; the round-trip time of the reply is measured from it.
     */
    public volatile long lastHandshakeTime = now();
    /**
     * RC4 key for reading the reply body, so it has to be set before the reply arrives;
     * buildHandshakeRequest sets it before the request is written.
     */
    public volatile String clientNonce = "";

    /**
     * Null until the first successful handshake; while null, encrypt and decrypt return their
     * input unchanged.
     */
    public volatile Rc4Cipher cipher;

    public HandshakeHandler(Connection conn, UInt16 command) {
        this.conn = conn;
        this.command = command;
    }

    /**
     * Does not start the handshake itself; backoff.throttle on the shared scheduler decides when
     * startHandshake runs.
     */
    public final void reHandshake(String reason) {
        ConnLogger.info("Handshake", "reHandshake for reason: " + reason);
        backoff.throttle(getScheduler(), this::startHandshake);
    }

    public final void handleHandshakeResponse(Packet pkt) {
        ConnLogger.info("Handshake", "handshake response: " + pkt);

        // Any reply ends the pending attempt: the timeout no longer applies and the next retry
        // starts again from the first delay.
        backoff.reset();
        timer.cancel();

        // isPacketType decides success; on failure a retry is queued, but the HandshakeEvent below
        // is still raised.
        if (isPacketType(pkt)) {
            storeCipherKey(pkt);
        } else {
            ConnLogger.debug("Handshake", "handshake failed, retry: " + pkt.resultCode);

            reHandshake("handshake failed");
        }

        // Example: request sent at 1000 and reply handled at 1180 gives an rtt of 180, in the
        // units of now().
        long rtt = now() - lastHandshakeTime;
        this.conn.handleUserEvent(new HandshakeEvent(isPacketType(pkt), pkt.resultCode, rtt));
    }

    /**
     * Expects the decoded body to be JSON with a key field; HandshakeResponse.parse turns anything
     * else into a RuntimeException.
     */
    public final void storeCipherKey(Packet pkt) {
        String jsonContent = decodeUtf8(rc4Crypt(pkt.body, clientNonce));

        HandshakeResponse resp = HandshakeResponse.parse(jsonContent);
        this.cipher = new Rc4Cipher(resp.key);
    }

    /**
     * The new RSA key must be installed before reHandshake, because HandshakeRequest reads the key
     * id and encrypts through getRsaManager.
     */
    public final void renewRsaKey(Packet pkt) {
        String jsonContent = decodeUtf8(rc4Crypt(pkt.body, clientNonce));
        ConnLogger.debug("Handshake", "rsa key 过期, new key: " + jsonContent);

        RsaKey key = RsaKey.fromJson(jsonContent);

        getRsaManager().setKey(key);

        reHandshake("rsa key expired");
    }

    @Override
    public void onChannelActive() {
        notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        notifyChannelInactive(this);
    }

    @Override
    public void onChannelRead(Packet pkt) {
        // The command is checked first, so a handshake reply is handled as a response even if its
        // result code matches a case below; packets that match nothing are ignored.
        if (pkt.cmd.equals(this.command)) {
            handleHandshakeResponse(pkt);
        } else if (pkt.resultCode.equals(SessionCodes.CODE_116)) {
            renewRsaKey(pkt);
        } else if (pkt.resultCode.equals(SessionCodes.CODE_113)) {
            reHandshake("server reboot");
        } else if (pkt.resultCode.equals(SessionCodes.CODE_115)) {
            reHandshake("rc4 expired");
        }
    }

    @Override
    public void onConnectCanceled(Address addr, long duration) {
        notifyConnectCanceled(this, addr, duration);
    }

    @Override
    public void onConnectFailed(Throwable tr, long duration) {
        notifyConnectFailed(this, tr, duration);
    }

    @Override
    public void onConnectStart() {
        notifyConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Address addr, long duration) {
        notifyConnectSuccess(this, addr, duration);
    }

    @Override
    public void onExceptionCaught(Throwable tr) {
        notifyExceptionCaught(this, tr);
    }

    @Override
    public void onUserEvent(Object evt) {
        notifyUserEvent(this, evt);
    }

    @Override
    public void onShutdown() {
        // Stops a pending timeout and resets the retry delay, so a later connection starts fresh.
        timer.cancel();
        backoff.reset();
    }

    /**
     * Each call creates a new HandshakeRequest, and with it a new nonce, which is recorded in
     * clientNonce.
     */
    public final Packet buildHandshakeRequest() {
        Packet pkt = this.conn.createPacket(this.command);

        addReAckHeader(pkt);

        HandshakeRequest req = new HandshakeRequest(this.conn.getUser());
        this.clientNonce = req.nonce;
        // Serializes into a temporary heap buffer and copies its readable bytes into the body;
        // finally releases the buffer even if writeTo throws.
        ByteBuf buf = Unpooled.buffer();
        try {
            req.writeTo(buf);

            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            pkt.body = bytes;
            pkt.bodyLength = UInt16.fromInt(bytes.length);
        } finally {
            buf.clear();
            ReferenceCountUtil.release(buf);
        }
        return pkt;
    }

    public void startHandshake() {
        // Taken before the request is built, so the rtt also covers building and sending it.
        this.lastHandshakeTime = now();
        ConnLogger.info("Handshake", "handshake");

        Packet pkt = buildHandshakeRequest();
        this.conn.write(pkt, new Connection.SendCallback() {
            @Override
            public void onFail(int code, Throwable cause) {
                ConnLogger.error("Handshake", "send handshake request fail, code:" + code, cause);
            }

            @Override
            public void onSuccess() {
                ConnLogger.info("Handshake", "send handshake request success");
            }
        });

        // If no reply cancels it within the read timeout, a TimeoutEvent with id 0 goes to the
        // connection; ConnWatchdog.onUserEvent reconnects on such events.
        this.timer.schedule(() -> {
            TimeoutEvent te = new TimeoutEvent(0, timer.getDelayMillis());
            this.conn.handleUserEvent(te);
        });
    }

    public byte[] decrypt(byte[] srcBytes) {
        // Reads the field once, so a handshake that swaps the cipher concurrently cannot turn it
        // null between the check and the use.
        Rc4Cipher cipher = this.cipher;
        return cipher != null ? cipher.encryptEncoded(srcBytes) : srcBytes;
    }

    public final void addReAckHeader(Packet pkt) {
        try {
            String jsonContent = pkt.headerInJson;
            JSONObject obj;
            // A null or empty header starts a new object; otherwise existing keys are kept and
            // re-ack is added or overwritten.
            if (TextUtils.isEmpty(jsonContent)) {
                obj = new JSONObject();
            } else {
                obj = new JSONObject(jsonContent);
            }
            obj.put("re-ack", "true");
            pkt.headerInJson = obj.toString();
        } catch (Exception e) {
            ConnLogger.error("Handshake", "添加re-ack发生异常", e);
        }
    }

    public byte[] encrypt(byte[] srcBytes) {
        Rc4Cipher cipher = this.cipher;
        return cipher != null ? cipher.encrypt(srcBytes) : srcBytes;
    }
}
