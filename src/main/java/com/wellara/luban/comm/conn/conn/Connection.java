/*
 * Manages one logical connection to the server. connect(uid) asks the connect strategy to open
 * channels, and the channel pool's observer wires each added channel to shared status and message
 * callbacks. Handshake and login progress reported by those channels is filtered so each stage
 * reaches the ConnStatusManager only once. Every status event is queued on a private single-thread
 * executor, so observers see events in submission order and off the caller's thread. Received
 * packets pass through the filter to the message dispatcher, and sends go through the send
 * strategy with its callback adapted to Callback. Connect failures trigger the reconnect strategy,
 * and shutdown cancels both strategies, stops keep-alive, closes pooled channels and then clears
 * observers and receivers.
 */
package com.wellara.luban.comm.conn.conn;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.channel.msg.receive.InKeChannelMsgReceiver;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.conn.action.connect.ConnectStrategy;
import com.wellara.luban.comm.conn.conn.action.connect.ParallelConnectStrategy;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectFailedEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectStartEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ChannelConnectSuccessEvent;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.action.keepalive.KeepConnectionActive;
import com.wellara.luban.comm.conn.conn.action.receive.ConnReceivedMsgFilter;
import com.wellara.luban.comm.conn.conn.action.reconnect.BackoffReconnect;
import com.wellara.luban.comm.conn.conn.action.reconnect.ReconnectStrategy;
import com.wellara.luban.comm.conn.conn.action.send.SendStrategy;
import com.wellara.luban.comm.conn.conn.address.IpProvider;
import com.wellara.luban.comm.conn.conn.address.NextConnAddressProvider;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.msg.factory.InKeConnChannelMsgFactory;
import com.wellara.luban.comm.conn.conn.channel.pool.InKeConnChannelPool;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgDispatcher;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.conn.status.ConnStatusManager;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装连接服务器相关API的类
 */
public class Connection {

    private static final String TAG = "Connection";

    /**
     * 生成唯一Id，用于标识此连接
     */
    private final IdUnique mUnique;

    /**
     * 消息序列号生成器
     */
    private final InKeConnChannelMsgFactory.MsgSeqGenerator mMsgSeqGenerator;

    /**
     * 协议版本号
     */
    private final UInt16 mProtocolVersion;

    /**
     * 连接池
     */
    private final InKeConnChannelPool mChannelPool;

    /**
     * 连接状态管理器
     */
    private final ConnStatusManager mConnStateManager;

    /**
     * 连接消息分发器
     */
    private final ConnMsgDispatcher mConnMsgDispatcher;

    /**
     * 提供连接地址的 IpProvider
     */
    private final IpProvider mIpProvider;

    /**
     * 连接策略，可替换
     */
    private volatile ConnectStrategy mConnectStrategy;

    /**
     * 发送包策略
     */
    private final SendStrategy mSendStrategy;

    /**
     * 过滤接收到的消息
     */
    private final ConnReceivedMsgFilter mConnReceivedMsgFilter;

    /**
     * 单线程的 Executor
     */
    private final ExecutorService mSingleThreadExecutor;

    /**
     * 保持连接活跃的策略
     */
    private final KeepConnectionActive mKeepActive;

    /**
     * 重连接策略，可替换，这里选择指数退避策略
     */
    private volatile ReconnectStrategy mReconnectStrategy;

    /**
     * Null until connect(UInt64) passes its shutdown, active and connecting guards. It is written
     * under this object's lock, and connect(uid, strategy) never changes it.
     */
    private UInt64 mUid;
    /**
     * Builds the pool, state manager and dispatcher before bindAllChannelStatus, so the pool
     * observer is in place before any channel can be added. Keep-alive and reconnect timers share
     * the scheduled executor from ConfigurationManager, while event dispatch gets its own
     * single-thread executor per connection.
     */
    public Connection(IdUnique unique, InKeConnChannelMsgFactory.MsgSeqGenerator msgSeqGenerator, IpProvider ipProvider) {
        this.mUnique = unique;
        this.mMsgSeqGenerator = msgSeqGenerator;
        this.mProtocolVersion = Version.CURRENT_VERSION;

        this.mChannelPool = new InKeConnChannelPool();
        this.mConnStateManager = new ConnStatusManager();
        this.mConnMsgDispatcher = new ConnMsgDispatcher();
        this.mIpProvider = ipProvider;

        // The connect strategy gets the IpProvider wrapped in NextConnAddressProvider rather than
        // the raw provider.
        this.mConnectStrategy = new ParallelConnectStrategy(new NextConnAddressProvider(ipProvider));
        this.mSendStrategy = new SendStrategy(unique);
        this.mConnReceivedMsgFilter = new ConnReceivedMsgFilter(unique);

        ScheduledExecutorService executor = ConfigurationManager.getConfig().executorService();
        this.mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        this.mKeepActive = new KeepConnectionActive(executor);
        this.mReconnectStrategy = new BackoffReconnect(executor, 400, 1.5f, 2000);

        bindAllChannelStatus();
    }

    public IpProvider getIpProvider() {
        return mIpProvider;
    }

    /**
     * 返回连接的uid
     */
    public UInt64 getUid() {
        // Returns null before the first call to connect(UInt64) that gets past its guards.
        return mUid;
    }

    public UInt16 getProtocolVersion() {
        return mProtocolVersion;
    }

    /**
     * 生成消息序列号
     * @return
     */
    public UInt16 genMsgSeq() {
        // Each call draws the next value from the injected generator, so every caller of this
        // connection shares one sequence.
        return mMsgSeqGenerator.genSeq();
    }

    public IdUnique getUnique() {
        return mUnique;
    }

    /**
     * 设置连接策略
     * @param connectStrategy
     */
    public void setConnectStrategy(ConnectStrategy connectStrategy) {
        // The field is volatile, so isConnecting, connect and shutdown use whichever strategy is
        // set when they run. Replacing the strategy does not cancel one that is already
        // connecting.
        this.mConnectStrategy = connectStrategy;
    }

    /**
     * 设置重连接策略，在下次调用reconnect时生效
     * @param reconnectStrategy
     */
    public void setReconnectStrategy(ReconnectStrategy reconnectStrategy) {
        this.mReconnectStrategy = reconnectStrategy;
    }

    public List<ConnStateObserver> getConnStateObservers() {
        return mConnStateManager.getObservers();
    }

    public Map<String, InKeConnChannel> getActiveChannels() {
        return mChannelPool.getAllActive();
    }

    public InKeConnChannelPool getChannelPool() {
        return mChannelPool;
    }

    /**
     * 连接，先connectStrategy.connectAllType，连接成功后走握手/登陆，
     * @param uid 连接的uid
     */
    public synchronized void connect(UInt64 uid) {
        // The checks, the uid write and the call into connectAllType all happen under this
        // object's lock, so concurrent connect(uid) calls are handled one after another.
        if (isShutdown()) {
            ConnLog.w(TAG, "has shutdown, should not connect");
            return;
        }

        // 如果已连接成功了, 则不需要再次连接
        if (isActive()) {
            ConnLog.w(TAG, getClass().getSimpleName() + " channel is active, no need to reconnect");
            return;
        }

        // 如果正在连接, 则不需要再次连接
        if (isConnecting()) {
            ConnLog.i(TAG, "is connecting, no need to reconnect ");
            return;
        }

        // 记录连接的uid
        mUid = uid;

        // 调用connectStart事件
        onConnectStart(uid);
    }

    /**
     * 连接服务器
     *
     * @param uid
     * @param connectionStrategy
     */
    public synchronized void connect(UInt64 uid, String connectionStrategy) {
        // Unlike connect(UInt64), this skips the active and connecting checks and leaves mUid
        // untouched. It hands the uid and strategy name straight to the current connect strategy.
        if (isShutdown()) {
            ConnLog.w(TAG, "has shutdown, should not reconnect: "+ connectionStrategy);
            return;
        }

        // 恢复socket连接
        mConnectStrategy.connect(this, uid, connectionStrategy);
    }

    /**
     * 按重连接策略重连
     */
    public void reconnect() {
        if (isShutdown()) {
            ConnLog.w(TAG, "has shutdown, should not reconnect");
            return;
        }
        // Not synchronized, so onConnectFailed can call it from the event thread without taking
        // the connection lock. The volatile strategy field is read at call time.
        mReconnectStrategy.reconnect(this);
    }

    public void reconnect(String connectionStrategy) {
        if (isShutdown()) {
            ConnLog.w(TAG, "has shutdown, should not reconnect");
            return;
        }
        // Same as reconnect(), but the strategy name is passed through to the reconnect strategy.
        mReconnectStrategy.reconnect(this, connectionStrategy);
    }

    public void refreshAtomInfo() {
        // Only channels the pool reports as active are visited, and each one is rechecked for null
        // and isActive before refreshing.
        Map<String, InKeConnChannel> channels = mChannelPool.getAllActive();
        for (InKeConnChannel channel : channels.values()) {
            if (channel != null && channel.isActive()) {
                channel.refreshAtomInfo();
            }
        }
    }

    /**
     * shutdown时，取消连接和重连接，关闭连接池中所有channel，
     * 之后分发shutdown事件并清空状态观察者和消息接收者
     */
    public void shutdown() {
        synchronized (this) {
            // The status is set first, inside the lock, before the strategies are cancelled,
            // keep-alive is stopped and channels are closed.
            mConnStateManager.setConnectionStatus(8);
            mConnectStrategy.cancel();              // 取消连接
            mReconnectStrategy.cancel();            // 取消重连接
            mKeepActive.stop();
            // removeAll empties the pool, and the channels it returns are closed here. Null or
            // already inactive channels are dropped without a close call.
            ConnUtils.foreach(mChannelPool.removeAll().values(), channel -> {
                if (channel != null && channel.isActive()) {
                    channel.close();               // 关闭连接
                    ConnLog.i(TAG, String.format("[%s] close channel", channel.getId()));
                }
            });
        }
        // Called after the lock is released. onShutdown is itself synchronized and only queues
        // work, so the shutdown event runs after every event already queued.
        onShutdown();
    }

    /**
     * Reached through the message receiver that bindAllChannelStatus registers on each channel. A
     * packet the filter turns into null is dropped before dispatch and before the state update.
     */
    public void onReceiveMsg(InKeConnPacket packet) {

        // 过滤消息包
        InKeConnPacket filterPacket = mConnReceivedMsgFilter.filter(packet);
        if (filterPacket != null) {
            // 分发消息包
            mConnMsgDispatcher.dispatchMsg(filterPacket);
            // 更新ConnStatusManager状态
            mConnStateManager.dispatchReceiveMsg(packet);
        }
    }

    /**
     * 发送业务消息
     * @param packet
     * @param callback
     */
    public void send(InKeConnPacket packet, final Callback callback) {
        // Adapts the channel callback. A failure becomes onFail with the code, the message wrapped
        // in InkeConnException and a null third argument; success calls onSuccess with null.
        mSendStrategy.send(this, packet, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, new InkeConnException(msg), null);
            }

            @Override
            public void onSendSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 发送业务消息
     * @param cmd
     * @return
     */
    public InKeConnPacket send(UInt16 cmd, final Callback callback) {
        // Same callback adaptation as send(packet, callback). Returns the packet the send strategy
        // builds from cmd.
        return mSendStrategy.send(this, cmd, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, new InkeConnException(msg), null);
            }

            @Override
            public void onSendSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 发送业务消息
     * @param cmd
     * @param params
     * @param callback
     * @return
     */
    public InKeConnPacket send(UInt16 cmd, JSONObject params, final Callback callback) {
        // Same callback adaptation; the send strategy builds the returned packet from cmd and the
        // JSON params.
        return mSendStrategy.send(this, cmd, params, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, new InkeConnException(msg), null);
            }

            @Override
            public void onSendSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 发送业务消息
     * @param cmd
     * @param jsonObject
     * @return
     */
    public InKeConnPacket send(UInt16 cmd, byte[] payload, JSONObject jsonObject, final Callback callback) {
        // Same callback adaptation; the returned packet is built from cmd, the raw payload and the
        // JSON object.
        return mSendStrategy.send(this, cmd, payload, jsonObject, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, new InkeConnException(msg), null);
            }

            @Override
            public void onSendSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 发送业务消息
     * @param cmd
     * @param messageType
     * @param ackMsgSeq
     * @param payload
     * @param callback
     * @return
     */
    public InKeConnPacket send(UInt16 cmd, UInt8 messageType, JSONArray ackMsgSeq, String payload, final Callback callback) {
        // Same callback adaptation; message type, ack sequence list and string payload are passed
        // through to the send strategy unchanged.
        return mSendStrategy.send(this, cmd, messageType, ackMsgSeq, payload, new InKeChannelSendCallback() {
            @Override
            public void onFailed(int code, String msg) {
                callback.onFail(code, new InkeConnException(msg), null);
            }

            @Override
            public void onSendSuccess() {
                callback.onSuccess(null);
            }
        });
    }

    public void registerConnStateObserver(ConnStateObserver observer) {
        mConnStateManager.registerObserver(observer);
    }

    public void unregisterConnStateObserver(ConnStateObserver observer) {
        mConnStateManager.unregisterObserver(observer);
    }

    public void registerConnMsgReceiver(ConnMsgReceiver receiver) {
        mConnMsgDispatcher.addReceiver(receiver);
    }

    public void unregisterConnMsgReceiver(ConnMsgReceiver receiver) {
        mConnMsgDispatcher.removeReceiver(receiver);
    }

    /**
     * 判断连接策略是否正在连接
     */
    public boolean isConnecting() {
        // Reflects only the current connect strategy, not whether a reconnect is pending.
        return mConnectStrategy.isConnectingAll();
    }

    /**
     * 是否已连接成功
     */
    public boolean isConnectSuccess() {
        return mConnStateManager.isConnectSuccess();
    }

    private boolean isHandshakeStarted() {
        return mConnStateManager.isHandshakeStarted();
    }

    public boolean isHandshakeSuccess() {
        return mConnStateManager.isHandshakeSuccess();
    }

    private boolean isLoginStarted() {
        return mConnStateManager.isLoginStarted();
    }

    public boolean isLogin() {
        return mConnStateManager.isLoginSuccess();
    }

    public boolean isActive() {
        // True when the pool holds at least one active channel, regardless of handshake or login
        // state.
        return !mChannelPool.getAllActive().isEmpty();
    }

    public boolean isShutdown() {
        return mConnStateManager.isShutdown();
    }

    private void dispatchOnSingleThread(final Runnable runnable) {
        // Every status event goes through here. Tasks run one at a time in the order submitted and
        // never on the caller's thread.
        mSingleThreadExecutor.submit(runnable);
    }

    /**
     * Per-channel connect events are queued like the others, so they stay ordered relative to the
     * connect start and result events.
     */
    public void dispatchChannelConnectStart(ChannelConnectStartEvent startEvent) {
        dispatchOnSingleThread(() -> {
            mConnStateManager.dispatchChannelConnectStart(startEvent);
        });
    }

    public void dispatchChannelConnectSuccess(ChannelConnectSuccessEvent connectSuccessEvent) {
        dispatchOnSingleThread(() -> {
            mConnStateManager.dispatchChannelConnectSuccess(connectSuccessEvent);
        });
    }

    public void dispatchChannelConnectFailed(ChannelConnectFailedEvent connectFailedEvent) {
        dispatchOnSingleThread(() -> {
            mConnStateManager.dispatchChannelConnectFailed(connectFailedEvent);
        });
    }

    /**
     * 开始连接
     * @param uid
     */
    public synchronized void onConnectStart(UInt64 uid) {
        // The start event is queued before connectAllType is called, so observers see it ahead of
        // any event the strategy then queues through this connection.
        ConnLog.i(TAG, "➡️ 0. start to connect");
        dispatchOnSingleThread(() -> {
            // 触发 ConnStatusManager 的 onConnectStart 回调
            mConnStateManager.dispatchConnectStartEvent();
        });
        mConnectStrategy.connectAllType(this, uid);
    }

    /**
     * connect成功，握手开始
     */
    public synchronized void onConnectSuccess(ConnectSuccessResult result, List<ConnectFailResult> connectFailResults) {

        // 优先
        mKeepActive.watch(this);

        // Keep-alive watching starts on the caller's thread before the success event is queued, so
        // it does not wait behind other queued events.
        dispatchOnSingleThread(() -> {

            ConnLog.i(TAG, String.format("✅ 1. connect %s (%s:%s) success, start handshake",
                            result.type, result.address.ip, result.address.port));

            // 触发 ConnStatusManager 的 onConnectSuccess 回调
            mConnStateManager.dispatchConnectSuccessEvent(result, connectFailResults);
        });

    }

    /**
     * connect被取消
     */
    public synchronized void onConnectCanceled(List<ConnectCancelResult> connectCancelResults) {

        dispatchOnSingleThread(() -> {
            ConnLog.i(TAG, "➖ 1. connect cancelled");

            // 触发 ConnStatusManager 的 onConnectCanceled 回调
            mConnStateManager.dispatchConnectCanceledEvent(connectCancelResults);
        });
    }

    /**
     * connect失败, 重试
     */
    public synchronized void onConnectFailed(List<ConnectFailResult> connectFailResults) {

        // Reconnect runs on the event thread right after the failure event, so observers learn of
        // the failure before the reconnect strategy starts. reconnect itself returns early once
        // the connection is shut down.
        dispatchOnSingleThread(() -> {

            ConnLog.i(TAG, "❌ 1. connect failed, try to reconnect ...");

            // 触发 ConnStatusManager 的 onConnectFailed 回调
            mConnStateManager.dispatchConnectFailedEvent(connectFailResults);

            reconnect();
        });

    }

    /**
     * Called only from the channel status observer, after its once-per-stage guards pass.
     */
    private synchronized void onHandshakeStart(final long uid) {
        dispatchOnSingleThread(()-> {

            ConnLog.i(TAG, "➡️ 2. handshake start ===>  uid = " + uid);

            // 触发 ConnStatusManager 的 onHandshakeStart 回调
            mConnStateManager.dispatchHandshakeStart(uid);
        });
    }

    /**
     * handshake成功
     * @param result
     */
    private synchronized void onHandshakeSuccess(final HandshakeResultEvent result) {
        dispatchOnSingleThread(()-> {

            ConnLog.i(TAG, "✅ 3. handshake success, start login uid = " + result.uid);

            // 触发 ConnStatusManager 的 onHandshakeSuccess 回调
            mConnStateManager.dispatchHandshakeSuccessEvent(result);
        });
    }

    /**
     * handshake失败
     * @param result
     */
    private synchronized void onHandshakeFailed(final HandshakeResultEvent result) {
        dispatchOnSingleThread(()-> {

            ConnLog.i(TAG, "❌ 3. handshake failed, uid = " + result.uid);

            // 触发 ConnStatusManager 的 onHandshakeFailed 回调
            mConnStateManager.dispatchHandshakeFailedEvent(result);
        });
    }

    private synchronized void onLoginStart(final long uid) {
        dispatchOnSingleThread(() -> {

            ConnLog.i(TAG, "➡️ 4. login start ===>  uid = " + uid);

            // 触发 ConnStatusManager 的 onLoginStart 回调
            mConnStateManager.dispatchLoginStart(uid);
        });
    }

    private synchronized void onLoginSuccess(final LoginResultEvent result) {
        dispatchOnSingleThread(()-> {

            ConnLog.i(TAG, "✅ 5. login success, prepared for business msg. Oh Ye! uid = " + result.uid);

            // 触发 ConnStatusManager 的 onLoginSuccess 回调
            mConnStateManager.dispatchLoginSuccessEvent(result);
        });
    }

    private synchronized void onLoginFailed(final LoginResultEvent result) {
        dispatchOnSingleThread(()-> {

            ConnLog.i(TAG, "❌ 5. login failed, start to retry ...");

            // 触发 ConnStatusManager 的 onLoginFailed 回调
            mConnStateManager.dispatchLoginFailedEvent(result);
        });
    }

    /**
     * 触发用户事件
     * @param event
     */
    public synchronized void fireUserEvent(final Object event) {
        dispatchOnSingleThread(() -> {
            // 通过 ConnStatusManager 分发用户事件
            mConnStateManager.dispatchUserEvent(event);
        });
    }

    /**
     * 长连接断开
     */
    private synchronized void onInactive() {
        // Called only from onChannelClose, once no active channel remains after a successful
        // connect.
        dispatchOnSingleThread(mConnStateManager::dispatchConnectionInactive);
    }

    /**
     * 分发logout成功事件
     */
    public synchronized void onLogout() {
        dispatchOnSingleThread(mConnStateManager::dispatchLogoutSuccessEvent);
    }

    /**
     * 分发shutdown事件, 并清空状态观察者和消息接收者
     */
    public synchronized void onShutdown() {
        // Observers and receivers are cleared on the event thread after the shutdown event, so
        // each observer still receives that event and anything queued before it.
        dispatchOnSingleThread(() -> {
            mConnStateManager.dispatchShutdownEvent();
            mConnStateManager.clearObservers();
            mConnMsgDispatcher.clearReceivers();
        });
    }

    /**
     * One observer instance is shared by every channel, so each status callback below checks
     * connection-wide state before forwarding. This turns many channels' reports into one
     * notification per stage.
     */
    private void bindAllChannelStatus() {

        mChannelPool.addObserver(new InKeConnChannelPool.InKeConnChannelPoolObserver() {

            // Packets from every pooled channel go to onReceiveMsg.
            private final InKeChannelMsgReceiver<InKeConnPacket> channelMsgReceiver = Connection.this::onReceiveMsg;

            private final InKeConnChannelStatusObserver channelStatusObserver = new InKeConnChannelStatusObserver() {
                
                @Override
                public synchronized void onHandshakeStart(long uid, ConnSocketAddress address) {

                    // Unlike the other callbacks, this one also holds the Connection lock while it
                    // checks and forwards, so the check cannot interleave with Connection's
                    // synchronized methods.
                    synchronized (Connection.this) {

                        if (!isConnectSuccess()) {
                            return;
                        }

                        if (isHandshakeStarted()) {
                            return;
                        }

                        // connect success后, 首次开始handshake才通知上层
                        Connection.this.onHandshakeStart(uid);
                    }
                }

                @Override
                public synchronized void onHandshakeSuccess(HandshakeResultEvent result) {

                    // Ignored before connect success, and also once a handshake success is already
                    // recorded, so a second channel's result does not reach the upper layer.
                    if (!isConnectSuccess() || isHandshakeSuccess()) {
                        return;
                    }

                    // connect success后, 首次handshake成功才通知上层
                    Connection.this.onHandshakeSuccess(result);
                }

                @Override
                public synchronized void onHandshakeFailed(HandshakeResultEvent result) {

                    // A failure reported after another channel's handshake has already succeeded
                    // is ignored.
                    if (!isConnectSuccess() || isHandshakeSuccess()) {
                        return;
                    }

                    Connection.this.onHandshakeFailed(result);
                }

                @Override
                public synchronized void onLoginStart(long uid, ConnSocketAddress address) {

                    // handshake成功后才处理, 且只通知上层一次
                    if (!isHandshakeSuccess() || isLoginStarted()) {
                        return;
                    }

                    Connection.this.onLoginStart(uid);
                }

                @Override
                public synchronized void onLoginSuccess(LoginResultEvent result) {

                    // handshake成功后才处理, 登陆成功后不再重复回调上层
                    if (!isHandshakeSuccess() || isLogin()) {
                        return;
                    }

                    Connection.this.onLoginSuccess(result);
                }

                @Override
                public synchronized void onLoginFailed(LoginResultEvent result) {
                    // handshake成功后才处理, 登陆成功后不再回调上层
                    if (!isHandshakeSuccess() || isLogin()) {
                        return;
                    }

                    Connection.this.onLoginFailed(result);
                }

                @Override
                public synchronized void onChannelClose(InKeChannelCloseEvent event) {

                    // 仅在连接成功且没有活跃channel时通知断开
                    if (isActive() || !isConnectSuccess()) {
                        return;
                    }

                    // Example: with two channels pooled after connect success, the first close
                    // still finds one active channel and returns early. Only the close that leaves
                    // the pool with no active channel queues the inactive event.
                    Connection.this.onInactive();
                }

                @Override
                public void onUserEvent(Object event) {
                    // Not synchronized and unguarded, so every channel's user event is forwarded
                    // to fireUserEvent.
                    Connection.this.fireUserEvent(event);
                }
            };

            @Override
            public void onChannelAdded(InKeConnChannel channel) {
                // The same observer and receiver instances go to each added channel.
                // onChannelRemoved unregisters them, so a removed channel stops reaching this
                // connection.
                channel.registerStatusObserver(channelStatusObserver);
                channel.registerMsgReceiver(channelMsgReceiver);
            }

            @Override
            public void onChannelRemoved(InKeConnChannel channel) {
                channel.unregisterStatusObserver(channelStatusObserver);
                channel.unregisterMsgReceiver(channelMsgReceiver);
            }
        });

    }

}
