/*
 * Runs one handshake over a TCP ping connection channel: it sends a handshake request, waits for
 * the matching reply through a channel read observer, and builds an RC4 manager from the decrypted
 * reply. The constructor registers the observer, and handshake() sends the request and starts a
 * timeout. A send failure, a server reply, the timeout or shutdown() ends the attempt, and each
 * reports through the state dispatcher and the HandshakeCallback. All ending paths call
 * shutdown(), after which handshake() and incoming reads are ignored, so an instance is
 * single-use.
 */
package com.wellara.luban.tcpping.conn.phase.handshake;

import com.wellara.luban.tcpping.conn.TcpPingConnectionChannel;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.msg.ConnMsgFactory;
import com.wellara.luban.tcpping.conn.msg.MsgCallback;
import com.wellara.luban.tcpping.conn.obs.ChannelReadObserver;
import com.wellara.luban.tcpping.conn.obs.ConnStateDispatcher;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeFailedException;
import com.wellara.luban.tcpping.conn.phase.handshake.exp.HandshakeTimeoutException;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import app.conn.crypto.Rc4Util;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.tcpping.conn.utils.time.Timeout;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Handshake {

    private static final String TAG = "TcpPingHandshake";

    /**
     * Only inbound messages whose cmd equals this value are treated as the handshake reply; all
     * other channel traffic is ignored.
     */
    private static final UInt16 cmd = Cmd.HAND_SHAKE_USER_CONNECTION;

    private final long mUid;
    private final ConnMsgFactory mMsgFactory;
    private final ConnectionConfiguration mConfiguration;
    private final TcpPingConnectionChannel mConnectionChannel;
    private final ChannelReadObserver mChannelReadObserver;

    private final ConnStateDispatcher mStateDispatcher;
    private final HandshakeCallback mHandshakeCallback;

    //外部取得
    private volatile Rc4Manager mRc4Manager;
    //内部取得
    private volatile String mDecryptionKey = "";

    private final Timeout mTimeout;

    private volatile long handshakeStartTime = 0L;
    /**
     * Marks an outstanding attempt so shutdown() reports a cancel only while one is pending.
     */
    private volatile boolean handshaking = false;

    private volatile boolean isShutdown = false;

    public Handshake(long uid,
                     ConnectionConfiguration optionsConfiguration,
                     TcpPingConnectionChannel mConnectionChannel,
                     ConnMsgFactory mMsgFactory,
                     ConnStateDispatcher mStateDispatcher,
                     HandshakeCallback mHandshakeCallback) {
        // Kept in a field so that shutdown() can remove the same observer instance; it is
        // registered before handshake() sends anything.
        this.mChannelReadObserver = protocol -> onChannelRead(protocol);
        mConnectionChannel.addChannelReadObserver(mChannelReadObserver);
        this.mHandshakeCallback = mHandshakeCallback;
        this.mUid = uid;
        this.mMsgFactory = mMsgFactory;
        this.mStateDispatcher = mStateDispatcher;
        this.mConnectionChannel = mConnectionChannel;
        this.mConfiguration = optionsConfiguration;
        this.mTimeout = new Timeout(optionsConfiguration.executorService(),
                optionsConfiguration.getHandshakeTimeoutInMills(),
                TimeUnit.MILLISECONDS);
    }

    public void handshake(MsgCallback sendMsgCallback) {
        if (isShutdown) {
            return;
        }
        handshaking = true;
        ConnLog.i(TAG, "2. handshake");
        mStateDispatcher.onHandshakeStart(mUid);

        handshakeStartTime = ConnUtils.nowInMills();
        HandshakeRequest request = new HandshakeRequest(mUid, mConfiguration, mMsgFactory);
        // Captured before sending so that a reply arriving quickly can already be decrypted.
        mDecryptionKey = request.getRawRandomKey();

        InkeProtocol msg = request.createHandshakeMsg();
        // This callback covers only outbound delivery; onSuccess means the request was sent, and
        // the handshake result arrives later through onChannelRead.
        mConnectionChannel.send(msg, new MsgCallback() {

            @Override
            public void onFailed(int code, Throwable cause, JSONObject json, long cost) {
                handshaking = false;
                // Elapsed time is measured from handshakeStartTime instead of using the passed
                // cost, e.g. start 1000 and now 1250 gives 250.
                long cost1 = ConnUtils.nowInMills() - handshakeStartTime;
                mStateDispatcher.onHandshakeFailed(mUid, cost1);
                if (cause == null) {
                    cause = new HandshakeFailedException("outbound msg send failed, " + getChannelErrorInfo());
                }
                if (mHandshakeCallback != null) {
                    // The handshake callback always gets CODE_HANDSHAKE_FAIL, while
                    // sendMsgCallback receives the channel's own code.
                    mHandshakeCallback.onFailed(MsgCallback.CODE_HANDSHAKE_FAIL, cause, cost1);
                }
                if (sendMsgCallback != null) {
                    sendMsgCallback.onFailed(code, cause, json, cost1);
                }
                // handshaking was cleared above, so shutdown() does not report a second, cancel
                // event.
                shutdown();
            }

            @Override
            public void onSuccess(JSONObject response, long cost) {
                long cost1 = ConnUtils.nowInMills() - handshakeStartTime;
                if (sendMsgCallback != null) {
                    // Only the elapsed time is passed on; the response is replaced by null.
                    sendMsgCallback.onSuccess(null, cost1);
                }
            }
        });
        // The timeout callback reports the configured timeout as its cost, not the measured
        // elapsed time.
        mTimeout.startCheck(() -> onHandshakeTimeout(mTimeout.getTimeoutInMills()));
    }

    public void shutdown() {
        // Makes shutdown idempotent, since every ending path and external callers may invoke it.
        if (isShutdown) {
            return;
        }
        isShutdown = true;
        mConnectionChannel.removeChannelReadObserver(mChannelReadObserver);
        mTimeout.cancel();
        // The result, timeout and send-failure paths clear handshaking first, so only an
        // externally interrupted attempt is reported as a cancel.
        if (handshaking) {
            handshaking = false;
            long cost = ConnUtils.nowInMills() - handshakeStartTime;
            mStateDispatcher.onHandshakeCancel(mUid, cost);
            if (mHandshakeCallback != null) {
                mHandshakeCallback.onFailed(MsgCallback.CODE_HANDSHAKE_FAIL, new HandshakeFailedException("shutdown manually, " + getChannelErrorInfo()), cost);
            }
        }
    }

    private void onChannelRead(InkeProtocol protocol) {
        if (isShutdown) {
            return;
        }
        if (protocol.cmd.equals(cmd)) { // 握手 响应
            onHandshakeResult(protocol);
        }
    }

    private void onHandshakeResult(InkeProtocol protocol) {
        long cost = ConnUtils.nowInMills() - handshakeStartTime;
        handshaking = false;
        // Cancelled before dispatching the result so the timeout cannot fire and report a second
        // outcome.
        mTimeout.cancel();
        if (ConnUtils.isSuccess(protocol)) {
            onHandshakeSuccess(protocol, cost);
        } else {
            onHandshakeFailed(protocol, cost);
        }
    }

    private synchronized void onHandshakeTimeout(long cost) {
        handshaking = false;
        mStateDispatcher.onHandshakeTimeout(cost);
        mHandshakeCallback.onFailed(MsgCallback.CODE_HANDSHAKE_FAIL, new HandshakeTimeoutException("handshake timeout, " + getChannelErrorInfo()), cost);
        shutdown();
    }

    private synchronized void onHandshakeFailed(InkeProtocol response, long cost) {
        // A reply without rescode falls back to CODE_HANDSHAKE_FAIL; otherwise the server's code
        // is passed to the callback.
        int errCode = response.rescode == null ? MsgCallback.CODE_HANDSHAKE_FAIL : response.rescode.intValue();
        mStateDispatcher.onHandshakeFailed(mUid, cost);
        mHandshakeCallback.onFailed(errCode, new HandshakeFailedException("handshake failed from server: " + response.text), cost);
        shutdown();
    }

    private synchronized void onHandshakeSuccess(InkeProtocol response, long cost) {
        // The body is RC4-decrypted with the request's random key, turned into a string and
        // parsed, and its key then seeds the session Rc4Manager.
        HandshakeResponse handshakeResponse = HandshakeResponse.fromJson(
                ConnUtils.bytes2Str(
                        Rc4Util.rc4Crypt(response.body, mDecryptionKey)
                )
        );
        mRc4Manager = new Rc4Manager(handshakeResponse.key);
        mStateDispatcher.onHandshakeSuccess(mUid, cost);
        mHandshakeCallback.onSuccess(cost);
        // Closes the instance after success; handshaking is already false, so no cancel is
        // reported.
        shutdown();
    }

    public Rc4Manager getRc4Manager() {
        return mRc4Manager;
    }

    /**
     * Appended to failure messages to show the channel's current error.
     */
    public String getChannelErrorInfo() {
        return "Channel Error=" + mConnectionChannel.getCurrentError();
    }
}
