/*
 * Opens a TCP connection with a Netty Bootstrap in three chained stages, connect, handshake and
 * login, each starting the next from its success callback, with any stage's failure going straight
 * to the open callback. Three dispatchers fan out connection state changes, read messages and
 * channel errors, and the channel registers itself as an error observer to keep the latest error.
 * The Bootstrap is given a supplier that returns the Rc4Manager of the most recent Handshake, or
 * null before any handshake exists. send writes protocol messages on the open channel and reports
 * the write result through a MsgCallback.
 */
package com.wellara.luban.tcpping.conn;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.msg.ConnMsgFactory;
import com.wellara.luban.tcpping.conn.msg.MsgCallback;
import com.wellara.luban.tcpping.conn.obs.ChannelErrorDispatcher;
import com.wellara.luban.tcpping.conn.obs.ChannelErrorObserver;
import com.wellara.luban.tcpping.conn.obs.ChannelReadDispatcher;
import com.wellara.luban.tcpping.conn.obs.ChannelReadObserver;
import com.wellara.luban.tcpping.conn.obs.ConnStateDispatcher;
import com.wellara.luban.tcpping.conn.obs.ConnStateLogger;
import com.wellara.luban.tcpping.conn.obs.ConnStateObserver;
import com.wellara.luban.tcpping.conn.phase.connect.Connect;
import com.wellara.luban.tcpping.conn.phase.connect.ConnectCallback;
import com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectFailedException;
import com.wellara.luban.tcpping.conn.phase.handshake.Handshake;
import com.wellara.luban.tcpping.conn.phase.handshake.HandshakeCallback;
import com.wellara.luban.tcpping.conn.phase.login.Login;
import com.wellara.luban.tcpping.conn.phase.login.LoginCallback;
import com.wellara.luban.tcpping.conn.phase.prepare.BootstrapPrepare;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.util.concurrent.Future;

import org.json.JSONObject;

import xin.banana.base.Supplier;

public class TcpPingConnectionChannel {
    private final static String TAG = "TcpPingConnectionChannel";

    private final ConnectionConfiguration mConfig;
    private final ConnStateDispatcher mConnStatusDispatcher = new ConnStateDispatcher();
    private final ChannelReadDispatcher mChannelReadDispatcher = new ChannelReadDispatcher();
    private final ChannelErrorDispatcher mChannelErrorDispatcher = new ChannelErrorDispatcher();

    private final Bootstrap bootstrap;
    private final Connect connect;
    private Handshake handshake;
    private Login login;

    private ConnLog logger;

    /**
     * These fields are volatile because they are written during open and close and read from other
     * threads, such as Netty listener callbacks.
     */
    private volatile UInt64 uid;
    private volatile Throwable mCurrentError;
    private volatile Channel channelImpl;
    /**
     * Created in open; createMsg and send(cmd, json) use it, so they need open to have run first.
     */
    private ConnMsgFactory mConnMsgFactory;

    /**
     * Falls back to ConnLog.defaultDelegate when no log delegate is configured; the state logger
     * is the first status observer.
     */
    public TcpPingConnectionChannel(ConnectionConfiguration config) {
        mConfig = config;
        ConnLog log = config.logDelegate;
        if (log == null) {
            log = ConnLog.defaultDelegate;
        }
        logger = log;
        mConnStatusDispatcher.addObserver(new ConnStateLogger(log));

        // Registered before the Bootstrap is built, so errors caught by its pipeline are recorded
        // for getCurrentError.
        mChannelErrorDispatcher.addObserver(this::onExceptionCaught);
        BootstrapPrepare prepare = new BootstrapPrepare();
        bootstrap = prepare.prepare(config, mConnStatusDispatcher, mChannelReadDispatcher, mChannelErrorDispatcher, getRc4ManagerSupplier());

        connect = new Connect(mConnStatusDispatcher);
    }

    public void addStatusObserver(ConnStateObserver observer) {
        mConnStatusDispatcher.addObserver(observer);
    }

    public void removeStatusObserver(ConnStateObserver observer) {
        mConnStatusDispatcher.removeObserver(observer);
    }

    public void addChannelReadObserver(ChannelReadObserver observer) {
        mChannelReadDispatcher.addObserver(observer);
    }

    public void removeChannelReadObserver(ChannelReadObserver observer) {
        mChannelReadDispatcher.removeObserver(observer);
    }

    public void addChannelErrorObserver(ChannelErrorObserver observer) {
        mChannelErrorDispatcher.addObserver(observer);
    }

    public void removeChannelErrorObserver(ChannelErrorObserver observer) {
        mChannelErrorDispatcher.removeObserver(observer);
    }

    /**
     * Keeps only the last error seen; nothing here resets it.
     */
    public void onExceptionCaught(Throwable cause) {
        mCurrentError = cause;
    }

    public Throwable getCurrentError() {
        return mCurrentError;
    }

    public UInt64 getUid() {
        return uid;
    }

    /**
     * If the channel is already active, success is reported at once with cost 0 and the uid and
     * message factory are left unchanged. Otherwise both are replaced before connecting, so
     * handshake and login use the new uid.
     */
    public void open(final long uid, TcpPingConnOpenCallback openCallback) {
        if (isActive()) {
            openCallback.onSuccess(0);
            return;
        }
        final UInt16 version = mConfig.version;
        final UInt32 apkSession = mConfig.apkSession;
        this.uid = UInt64.of(uid);
        mConnMsgFactory = new ConnMsgFactory(version, apkSession, uid);
        connect(new ConnectCallback() {
            @Override
            public void onSuccess(Channel channel, String address, int port, long costInMills) {
                // Stored before the handshake starts, because the handshake and login are given
                // this object and send through its current channel.
                channelImpl = channel;
                handshake(uid, new HandshakeCallback() {
                    @Override
                    public void onSuccess(long costInMills) {
                        login(new LoginCallback() {
                            @Override
                            public void onSuccess(long costInMills) {
                                openCallback.onSuccess(costInMills);
                            }

                            @Override
                            public void onFailed(int errorCode, Throwable cause, long costInMills) {
                                openCallback.onFailed(errorCode, cause, costInMills);
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode, Throwable cause, long costInMills) {
                        openCallback.onFailed(errorCode, cause, costInMills);
                    }
                });
            }

            @Override
            public void onCancel(String address, int port, long costInMills) {
                // A cancelled connect is reported with the same code as a failed one.
                openCallback.onFailed(MsgCallback.CODE_CONNECT_FAIL, new ConnectFailedException("Connect cancel"), costInMills);
            }

            @Override
            public void onFailed(Throwable cause, long costInMills) {
                openCallback.onFailed(MsgCallback.CODE_CONNECT_FAIL, cause, costInMills);
            }
        });
    }

    private void connect(ConnectCallback connectCallback) {
        String host = mConfig.host;
        int port = mConfig.port;
        connect.openConnection(bootstrap, host, port, connectCallback);
    }

    /**
     * Any earlier handshake is shut down first, so only one is live, and the Rc4Manager supplier
     * then reads from the new one.
     */
    private void handshake(long uid, HandshakeCallback handshakeCallback) {
        if (handshake != null) {
            handshake.shutdown();
        }
        handshake = new Handshake(uid, mConfig, this, mConnMsgFactory, mConnStatusDispatcher, handshakeCallback);
        handshake.handshake(null);
    }

    private void login(LoginCallback loginCallback) {
        if (login != null) {
            login.shutdown();
        }
        login = new Login(mConfig, this, mConnStatusDispatcher, loginCallback);
        login.login(null);
    }

    /**
     * Stops stages in the reverse order of open, login, handshake and then the pending connect,
     * before closing the channel. Clearing status observers also removes the state logger added in
     * the constructor, so later state changes are not logged.
     */
    public void close() {
        final Channel channel = channelImpl;

        Connect connect = this.connect;

        Handshake handshake = this.handshake;

        Login login = this.login;
        if (login != null) {
            login.shutdown();
        }

        if (handshake != null) {
            handshake.shutdown();
        }

        if (connect != null) {
            connect.cancelConnect();
        }

        ConnUtils.closeChannel(channel, TAG);

        mConnStatusDispatcher.clearObservers();
    }

    /**
     * Builds the message with the factory from open and sends it with the overload below.
     */
    public Future<Void> send(UInt16 cmd, JSONObject json, MsgCallback callback) {
        InkeProtocol inkeProtocol = mConnMsgFactory.create(cmd, json);
        return send(inkeProtocol, callback);
    }

    public InkeProtocol createMsg(UInt16 cmd, JSONObject json) {
        return mConnMsgFactory.create(cmd, json);
    }

    /**
     * Returns null whenever the message is not written: the channel is inactive or null, it is not
     * writable (code 1004), or writeAndFlush throws. In those cases the callback is invoked before
     * this method returns. Otherwise the callback runs from the write future's listener when the
     * write completes.
     */
    public Future<Void> send(InkeProtocol msg, MsgCallback callback) {
        Future<Void> future = null;
        Channel channel = channelImpl;
        if (!isActive(channel)) {
            callback.onFailed(MsgCallback.CODE_CONNECT_FAIL, new Exception("channel is inactive or null"), null, 0);
            return future;
        }
        if (!channel.isWritable()) {
            callback.onFailed(1004, new Exception("channel is not writable"), null, 0);
            return future;
        }

        debugLog(String.format("send outbound msg: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session));
        final long startTime = ConnUtils.nowInMills();
        try {
            // Cost covers only the local write, from just before writeAndFlush to the listener,
            // e.g. 2 ms, not any server reply.
            future = channel.writeAndFlush(msg).addListener(future1 -> {
                long responseTime = ConnUtils.nowInMills();
                long costInMills = responseTime - startTime;
                Throwable cause = future1.cause();
                // A cancelled write is checked first because a cancelled future is also not
                // successful; both that and a plain failure report CODE_FAIL.
                if (future1.isCancelled()) {
                    debugLog(String.format("send outbound msg cancelled: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session));
                    callback.onFailed(MsgCallback.CODE_FAIL, cause, null, costInMills);
                }
                else if (future1.isSuccess()) {
                    debugLog(String.format("send outbound msg success: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session));
                    callback.onSuccess(null, costInMills);
                }
                else {
                    debugLog(String.format("send outbound msg failed: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session));
                    callback.onFailed(MsgCallback.CODE_FAIL, cause, null, costInMills);
                }
            });
        }
        catch (Exception e) {
            long responseTime = ConnUtils.nowInMills();
            long costInMills = responseTime - startTime;
            logger.e_(TAG, String.format("send outbound msg fail exception: cmd=%s, seq=%s, session=%s", msg.cmd, msg.seq, msg.session), e);
            callback.onFailed(MsgCallback.CODE_FAIL, e, null, costInMills);
        }

        return future;
    }

    public boolean isActive() {
        Channel channel = channelImpl;
        return isActive(channel);
    }

    /**
     * The channel counts as active only when it exists and is both active and open.
     */
    private boolean isActive(final Channel channel) {
        return channel != null && channel.isActive() && channel.isOpen();
    }

    /**
     * Resolved on each call rather than once, because the Handshake is replaced on every open.
     */
    private Supplier<Rc4Manager> getRc4ManagerSupplier() {
        return () -> {
            Handshake handshake = this.handshake;
            return handshake == null ? null : handshake.getRc4Manager();
        };
    }

    private void debugLog(String content) {
    }
}
