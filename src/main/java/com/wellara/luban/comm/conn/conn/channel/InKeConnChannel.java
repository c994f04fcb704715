/*
 * Wraps a lower-level packet channel and layers a connection lifecycle on it: when the inner
 * channel opens, a connect-success event is dispatched and a handshake starts; handshake success
 * starts login, and login success starts the heartbeat. Inbound packets pass to the handshake and
 * login watchers first, then to receivers registered on this channel. Outbound packets are built
 * by a message factory that reads gid, uid, session and protocol version back from this channel.
 * The request/response helper matches replies by seq under a timeout. The gid is loaded lazily
 * from a per-type cache keyed by raw uid.
 */
package com.wellara.luban.comm.conn.conn.channel;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.InKeChannelInterface;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelResponseCallback;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.channel.msg.dispatch.InKeChannelMsgDispatcher;
import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptChain;
import com.wellara.luban.comm.conn.channel.msg.receive.InKeChannelMsgReceiver;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusDispatcher;
import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusObserver;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelOpenEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.Handshake;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.heartbeat.HeartBeat;
import com.wellara.luban.comm.conn.conn.channel.action.login.Login;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.msg.factory.InKeConnChannelMsgFactory;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusDispatcher;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.time.Timeout;
import com.wellara.luban.comm.facade.config.GidCacheManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delegates socket IO, timeouts, framing and pipeline to mRealChannel, and keeps its own message
 * and status dispatchers for observers above it.
 */
public class InKeConnChannel extends InKeChannel<InKeConnPacket> {

    private static final String TAG = "InKeConnChannel";

    /**
     * Inner channel doing the actual IO; its status events and packets are re-dispatched by this
     * class rather than exposed directly.
     */
    private final InKeChannelInterface<InKeConnPacket> mRealChannel;

    protected final UInt16 mProtocolVersion;
    private final UInt64 mUid;
    private final UInt32 mSession;
    /**
     * Volatile because getGid reads it without the lock on its fast path, and setGid may write it
     * from another thread.
     */
    private volatile String mGid;
    /**
     * Set from outside through setRc4Manager; volatile so a reader on another thread sees the
     * latest instance.
     */
    private volatile Rc4Manager mRc4Manager;

    /**
     * Lifecycle helpers bound to this channel; close and onClose detach all three.
     */
    private final Handshake mHandshake;
    private final Login mLogin;
    private final HeartBeat mHeartBeat;

    /**
     * Builds outgoing packets; it gets its header values as method references, so a gid set or
     * loaded later can still be read when a packet is built.
     */
    private final InKeConnChannelMsgFactory mMsgFactory;

    /**
     * Gid cache for this channel's type; getGid also uses it as the lock object for the lazy load.
     */
    private final GidCacheManager mGidStore;

    public InKeConnChannel(
            InKeChannelInterface<InKeConnPacket> realChannel,
            UInt16 protocolVersion,
            UInt64 uid,
            UInt32 session,
            InKeConnChannelMsgFactory.SeqGenerator seqGenerator) {

        // Type is read from the inner channel so the gid cache lookup at the end uses the same key
        // that getType returns.
        String type = realChannel.getType();
        mRealChannel = realChannel;
        mProtocolVersion = protocolVersion;
        mUid = uid;
        mSession = session;

        // From here on, inner status events go through the converter and inner packets through
        // onReceivedMsg, before they reach this channel's observers.
        mRealChannel.registerStatusObserver(new _InKeChannelStatusConvertor());
        mRealChannel.registerMsgReceiver(this::onReceivedMsg);

        mHandshake = Handshake.attach(this);
        mLogin = Login.attach(this);
        mHeartBeat = HeartBeat.attach(this);

        // Passing getters instead of values lets the factory follow later changes to the gid.
        mMsgFactory = new InKeConnChannelMsgFactory(seqGenerator, this::getGid, this::getUid, this::getSession, this::getProtocolVersion);

        mGidStore = GidCacheManager.get(type);
    }

    /**
     * Forwards each inner status event to this channel's observers, and adds the lifecycle steps
     * tied to open and close.
     */
    private final class _InKeChannelStatusConvertor implements InKeChannelStatusObserver {

        @Override
        public void onChannelOpen(InKeChannelOpenEvent event) {
            logI(String.format("onChannelOpen: %s, cost: %s", event.address, event.cost));
            dispatchChannelOpenEvent(event);
            // An opened inner channel counts as a successful connect and starts the handshake
            // through onConnectSuccess.
            InKeConnChannel.this.onConnectSuccess(new ConnectSuccessResult(getType(), event.address, event.cost));
        }

        @Override
        public void onChannelBroken(InKeChannelBrokenEvent event) {
            logI(String.format("onChannelBroken: %s, code: %s, cause: %s", event.address, event.code, event.cause));
            dispatchChannelBrokenEvent(event);
        }

        @Override
        public void onChannelClose(InKeChannelCloseEvent event) {
            logI(String.format("onChannelClose: %s, code: %s, msg: %s", event.address, event.code, event.msg));
            dispatchChannelCloseEvent(event);
            // An inner close detaches the actions and drops observers, with no logout event,
            // unlike close().
            InKeConnChannel.this.onClose();
        }

        @Override
        public void onUserEvent(Object event) {
            InKeConnChannel.this.dispatchUserEvent(event);
        }
    }

    /**
     * First step of the chain: observers hear connect success before the handshake request goes
     * out.
     */
    private void onConnectSuccess(ConnectSuccessResult socketConnectEvent) {
        dispatchConnectSuccess(socketConnectEvent);
        mHandshake.handshake();
    }

    /**
     * Synchronized with onLoginSuccess so the handshake-to-login and login-to-heartbeat steps run
     * one at a time on this instance.
     */
    public synchronized void onHandshakeSuccess(HandshakeResultEvent event) {
        dispatchHandshakeSuccess(event);
        mLogin.login();
    }

    /**
     * Last step of the chain; the heartbeat starts only after login-success observers have been
     * told.
     */
    public synchronized void onLoginSuccess(LoginResultEvent event) {
        dispatchLoginSuccess(event);
        mHeartBeat.startHeartbeat();
    }

    /**
     * Overload for the connection-level observer type, which can also receive the connect,
     * handshake and login events dispatched below.
     */
    public void registerStatusObserver(InKeConnChannelStatusObserver observer) {
        mStatusDispatcher.addObserver(observer);
    }

    public void unregisterStatusObserver(InKeConnChannelStatusObserver observer) {
        mStatusDispatcher.removeObserver(observer);
    }

    public boolean isLoginSuccess() {
        return mLogin.isLogin();
    }

    public boolean isHandshakeSuccess() {
        return mHandshake.isHandshakeSuccess();
    }

    /**
     * Does nothing while a login is in progress or when not logged in; only an established login
     * gets refreshed.
     */
    public void refreshAtomInfo() {
        if (mLogin.isLogging()) {
            return;
        }
        if (mLogin.isLogin()) {
            mLogin.refreshAtomInfo();
        }
    }

    public long getRawUid() {
        return mUid.rawValue;
    }

    public UInt64 getUid() {
        return mUid;
    }

    public UInt32 getSession() {
        return mSession;
    }

    public UInt16 getProtocolVersion() {
        return mProtocolVersion;
    }

    public void setRc4Manager(Rc4Manager rc4Manager) {
        mRc4Manager = rc4Manager;
    }

    public Rc4Manager getRc4Manager() {
        return mRc4Manager;
    }

    /**
     * The dispatch* methods below act only when mStatusDispatcher is an
     * InKeConnChannelStatusDispatcher, which this factory method returns.
     */
    @Override
    public InKeChannelStatusDispatcher genStatusDispatcher() {
        return new InKeConnChannelStatusDispatcher();
    }

    /**
     * Each send overload returns a copy made before sending, so the caller holds the packet as
     * built, including its seq for matching replies.
     */
    public InKeConnPacket send(UInt16 id, InKeChannelSendCallback callback) {
        InKeConnPacket msg = mMsgFactory.createEmptyBodyMsg(id);
        InKeConnPacket copy = new InKeConnPacket(msg);
        send(msg, callback);
        return copy;
    }

    public InKeConnPacket send(UInt16 id, JSONObject body, InKeChannelSendCallback callback) {
        InKeConnPacket msg = mMsgFactory.createMsg(id, body);
        InKeConnPacket copy = new InKeConnPacket(msg);
        send(msg, callback);
        return copy;
    }

    public InKeConnPacket send(UInt16 id, JSONObject seq, JSONObject body, InKeChannelSendCallback callback) {
        InKeConnPacket msg = mMsgFactory.createMsg(id, seq, body);
        InKeConnPacket copy = new InKeConnPacket(msg);
        send(msg, callback);
        return copy;
    }

    public InKeConnPacket send(UInt16 id, byte[] keys, JSONObject seq, InKeChannelSendCallback callback) {
        InKeConnPacket msg = mMsgFactory.createMsg(id, keys, seq);
        InKeConnPacket copy = new InKeConnPacket(msg);
        send(msg, callback);
        return copy;
    }

    /**
     * basic is set before the copy is taken so both the sent packet and the returned copy carry
     * it.
     */
    public InKeConnPacket send(UInt16 id, UInt8 basic, JSONArray seq, String customs, InKeChannelSendCallback callback) {
        InKeConnPacket msg = mMsgFactory.createMsg(id, seq, customs);
        msg.basic = basic;
        InKeConnPacket copy = new InKeConnPacket(msg);
        send(msg, callback);
        return copy;
    }

    /**
     * Kept as an override only to forward to the base send path, which ends in realSend.
     */
    @Override
    public void send(InKeConnPacket conn, InKeChannelSendCallback callback) {
        super.send(conn, callback);
    }

    /**
     * A null body produces an empty-body packet instead of passing null to createMsg.
     */
    public InKeConnPacket sendWithResponse(
            UInt16 id, JSONObject body, long timeout,
            InKeChannelResponseCallback callback) {
        InKeConnPacket msg;
        if (body == null) {
            msg = mMsgFactory.createEmptyBodyMsg(id);
        } else {
            msg = mMsgFactory.createMsg(id, body);
        }
        InKeConnPacket copy = new InKeConnPacket(msg);
        sendWithResponse(msg, timeout, callback);
        return copy;
    }

    /**
     * Sends msg and delivers the first inbound packet whose seq equals msg.seq to callback, or a
     * timeout if none arrives within timeout milliseconds after the send succeeds.
     */
    public void sendWithResponse(
            InKeConnPacket msg, long timeout,
            InKeChannelResponseCallback callback) {

        // Runs on the shared executor from the configuration; timeout is read as milliseconds.
        Timeout timeoutChecker = new Timeout(
                ConfigurationManager.getConfig().executorService(), timeout, TimeUnit.MILLISECONDS
        );
        // Set by the receiver when a reply matches; the timeout task checks it so a late timer
        // does not report a timeout after a response.
        AtomicBoolean hasResponse = new AtomicBoolean(false);

        final InKeChannelMsgReceiver<InKeConnPacket> responseObserver = new InKeChannelMsgReceiver<InKeConnPacket>() {
            @Override
            public void onReceive(InKeConnPacket published) {
                // A packet whose seq is null never matches, so such a request can end only by send
                // failure or timeout.
                if (msg.seq != null && msg.seq.equals(published.seq)) {
                    hasResponse.compareAndSet(false, true);
                    timeoutChecker.cancel();
                    // Removed on the first match so later packets with the same seq are not
                    // delivered to callback a second time.
                    unregisterMsgReceiver(this);
                    InKeChannelResponseCallback.callResponse(callback, published);
                }
            }
        };

        // Registered before sending so a reply arriving quickly after the write is not missed.
        registerMsgReceiver(responseObserver);
        super.send(msg, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int id, String msg) {
                InKeChannelResponseCallback.callFailed(callback, id, msg);
            }

            @Override
            public void onSendSuccess() {
                // The timer starts only after a successful send; the time spent writing does not
                // count toward the timeout.
                timeoutChecker.startCheck(() -> {
                    if (hasResponse.get()) {
                        return;
                    }
                    unregisterMsgReceiver(responseObserver);
                    InKeChannelResponseCallback.callResponseTimeout(callback);
                });
                InKeChannelResponseCallback.callSendSuccess(callback);
            }
        });
    }

    /**
     * Final hop of the base send path, handing the packet to the inner channel.
     */
    @Override
    public void realSend(InKeConnPacket packet, InKeChannelSendCallback callback) {
        mRealChannel.send(packet, callback);
    }

    /**
     * Like each dispatcher method below, silently does nothing if the status dispatcher is not the
     * connection-level type.
     */
    public void dispatchConnectStart(ConnSocketAddress address) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchConnectStart(address);
        }
    }

    public void dispatchConnectSuccess(ConnectSuccessResult event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchConnectSuccess(event);
        }
    }

    public void dispatchConnectFailed(ConnectFailResult event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchConnectFailed(event);
        }
    }

    public void dispatchConnectCanceled(ConnectCancelResult event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchConnectCanceled(event);
        }
    }

    public void dispatchHandshakeStart(long uid, ConnSocketAddress address) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .onHandshakeStart(uid, address);
        }
    }

    public void dispatchHandshakeSuccess(HandshakeResultEvent event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .onHandshakeSuccess(event);
        }
    }

    public void dispatchHandshakeFailed(HandshakeResultEvent event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .onHandshakeFailed(event);
        }
    }

    public void dispatchLoginStart(long uid, ConnSocketAddress address) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchLoginStart(uid, address);
        }
    }

    public void dispatchLoginSuccess(LoginResultEvent event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchLoginSuccess(event);
        }
    }

    public void dispatchLoginFailed(LoginResultEvent event) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchLoginFailed(event);
        }
    }

    public void dispatchLogoutSuccess(long uid, ConnSocketAddress address) {
        if (mStatusDispatcher instanceof InKeConnChannelStatusDispatcher) {
            ((InKeConnChannelStatusDispatcher) mStatusDispatcher)
                    .dispatchLogoutSuccess(uid, address);
        }
    }

    /**
     * Plain forwards for the events the converter receives from the inner channel.
     */
    @Override
    public void dispatchUserEvent(Object event) {
        mStatusDispatcher.dispatchUserEvent(event);
    }

    @Override
    public void dispatchChannelOpenEvent(InKeChannelOpenEvent event) {
        mStatusDispatcher.dispatchChannelOpenEvent(event);
    }

    @Override
    public void dispatchChannelCloseEvent(InKeChannelCloseEvent event) {
        mStatusDispatcher.dispatchChannelCloseEvent(event);
    }

    @Override
    public void dispatchChannelBrokenEvent(InKeChannelBrokenEvent event) {
        mStatusDispatcher.dispatchChannelBrokenEvent(event);
    }

    /**
     * Timeouts are applied to the inner channel, which does the reading and writing.
     */
    @Override
    public void setupWriteTimeout(long millis) {
        mRealChannel.setupWriteTimeout(millis);
    }

    @Override
    public void setupReadTimeout(long millis) {
        mRealChannel.setupReadTimeout(millis);
    }

    @Override
    public boolean isActive() {
        return mRealChannel.isActive();
    }

    /**
     * Actions are detached first so no handshake, login or heartbeat work runs against the closing
     * channel. The inner channel's receivers and observers are cleared so it stops feeding this
     * wrapper, and the logout event is dispatched before this channel's own observers are cleared
     * so they still receive it.
     */
    @Override
    public void close() {
        detachActions();
        mRealChannel.close();
        mRealChannel.clearMsgReceivers();
        mRealChannel.clearStatusObservers();
        dispatchLogoutSuccess(getRawUid(), getAddress());
        logD("close channel");
        clearObservers();
    }

    /**
     * Both log helpers prefix the message with the inner channel id, so lines from several
     * channels can be told apart.
     */
    private void logD(String msg) {
        ConnLog.d(TAG, String.format("[%s] %s", mRealChannel.getId(), msg));
    }

    private void logI(String msg) {
        ConnLog.d(TAG, String.format("[%s] %s", mRealChannel.getId(), msg));
    }

    /**
     * Handles a close reported by the inner channel: cleanup like close() but without closing the
     * inner channel again or dispatching logout.
     */
    private void onClose() {
        logD("on channel close");
        detachActions();
        clearObservers();
    }

    private void clearObservers() {
        clearMsgReceivers();
        clearStatusObservers();
    }

    private void detachActions() {
        mLogin.detach();
        mHandshake.detach();
        mHeartBeat.detach();
    }

    @Override
    public String getType() {
        return mRealChannel.getType();
    }

    @Override
    public ConnSocketAddress getAddress() {
        return mRealChannel.getAddress();
    }

    /**
     * Dispatches connect start, then opens the inner channel. Failure and cancel are reported to
     * the caller and then to observers. Success goes only to the caller here, because the
     * connect-success event comes from onChannelOpen.
     */
    @Override
    public InKeChannelInterface.Cancelable open(InKeChannelInterface.ConnectCallback callback) {
        dispatchConnectStart(getAddress());
        return mRealChannel.open(new InKeChannelInterface.ConnectCallback() {
            @Override
            public void onFailed(long code, Exception e) {
                InKeChannelInterface.ConnectCallback.callFailed(callback, code, e);
                dispatchConnectFailed(new ConnectFailResult(getType(), getAddress(), e, code));
            }

            @Override
            public void onCancel(long code, String msg) {
                InKeChannelInterface.ConnectCallback.callCancel(callback, code, msg);
                dispatchConnectCanceled(new ConnectCancelResult(getType(), getAddress(), msg, code));
            }

            @Override
            public void onSuccess(long cost) {
                InKeChannelInterface.ConnectCallback.callSuccess(callback, cost);
            }
        });
    }

    @Override
    public String getId() {
        return mRealChannel.getId();
    }

    /**
     * Updates both the in-memory gid and the cache entry for the current raw uid, so a later
     * channel of the same type and uid can load it.
     */
    public void setGid(String gid) {
        long rawUid = getRawUid();
        mGid = gid;
        mGidStore.updateGid(rawUid, gid);
    }

    /**
     * Double-checked lazy load: the fast path returns a non-empty field without locking; otherwise
     * the cache is read under the store's lock. An empty result is not stored in the field, so
     * each later call retries the cache. For example, if the cache holds nothing for uid 42, every
     * call returns empty until setGid is called.
     */
    public String getGid() {
        String gid = mGid;
        if (TextUtils.isEmpty(gid)) {
            long rawUid = getRawUid();
            synchronized (mGidStore) {
                gid = mGid;
                if (TextUtils.isEmpty(gid)) {
                    gid = mGidStore.getGid(rawUid);
                    if (!TextUtils.isEmpty(gid)) {
                        mGid = gid;
                    }
                }
            }
        }
        return gid;
    }

    /**
     * Framing and pipeline belong to the inner channel, where the raw bytes are decoded.
     */
    @Override
    public void setFrameDecoder(InKePacketProbe decoder) {
        mRealChannel.setFrameDecoder(decoder);
    }

    @Override
    public void setPipeline(InKeChannelPipeline<byte[], InKeConnPacket> pipeline) {
        mRealChannel.setPipeline(pipeline);
    }

    /**
     * Receivers attach to this channel's dispatcher, fed by onReceivedMsg, not to the inner
     * channel.
     */
    @Override
    public void registerMsgReceiver(InKeChannelMsgReceiver<InKeConnPacket> observer) {
        mMsgDispatcher.addReceiver(observer);
    }

    @Override
    public void unregisterMsgReceiver(InKeChannelMsgReceiver<InKeConnPacket> observer) {
        mMsgDispatcher.removeReceiver(observer);
    }

    @Override
    public void clearMsgReceivers() {
        mMsgDispatcher.clearReceivers();
    }

    /**
     * Handshake and login inspect every packet before any registered receiver sees it.
     */
    private void onReceivedMsg(InKeConnPacket msg) {
        mHandshake.watchResponse(msg);
        mLogin.watchResponse(msg);
        dispatchReceivedMsg(msg);
    }

    @Override
    public void dispatchReceivedMsg(InKeConnPacket msg) {
        super.dispatchReceivedMsg(msg);
    }

    /**
     * Observers of the base type get the channel open, broken, close and user events only.
     */
    @Override
    public void registerStatusObserver(InKeChannelStatusObserver observer) {
        mStatusDispatcher.addObserver(observer);
    }

    @Override
    public void unregisterStatusObserver(InKeChannelStatusObserver observer) {
        mStatusDispatcher.removeObserver(observer);
    }

    @Override
    public void clearStatusObservers() {
        mStatusDispatcher.clearObservers();
    }

    /**
     * Forwards to the base class; the intercept chain is kept on this wrapper, not on the inner
     * channel.
     */
    @Override
    public void setMsgInterceptChain(InKeChannelMsgInterceptChain<InKeConnPacket> msgInterceptors) {
        super.setMsgInterceptChain(msgInterceptors);
    }

    /**
     * Uses the base dispatcher unchanged; registerMsgReceiver and the response helper rely on it.
     */
    @Override
    public InKeChannelMsgDispatcher<InKeConnPacket> genMsgDispatcher() {
        return super.genMsgDispatcher();
    }
}
