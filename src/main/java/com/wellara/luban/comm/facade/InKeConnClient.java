/*
 * Facade the app uses to run the long-lived connection: the Builder gathers factory, observers,
 * receivers and log delegate, and construction pushes them, with cached timeouts and session, into
 * the shared ConfigurationManager. The ConnManager is created lazily from that configuration on
 * the first getLauncher call and reused until shutdown clears it. refresh stores server-supplied
 * addresses, timeouts and session in static cache managers, and start connects, fetching
 * configuration first when no address is cached. Sending, subscribing and status calls go through
 * the current Connection, and the subscription map is handed to every connect call.
 */
package com.wellara.luban.comm.facade;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.wellara.luban.comm.adapter.config.ConnConfigRefreshCallback;
import com.wellara.luban.comm.adapter.config.ConnConfigRefreshExecutor;
import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.action.send.SendStrategyConfigManager;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.QosMsgInboundInterceptor;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.extend.send.SendEx;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.conn.subscribe.httpback.HttpBackManager;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.wellara.luban.comm.facade.config.ConnTimeManager;
import com.wellara.luban.comm.facade.config.DefaultConnFactory;
import com.wellara.luban.comm.facade.config.GidCacheManager;
import com.wellara.luban.comm.facade.config.IpManager;
import com.wellara.luban.comm.facade.config.QosMsgConfigManager;
import com.wellara.luban.comm.facade.config.SessionCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.json.JSONObject;

import xin.banana.base.Supplier;

/**
 *
 * 客户端接入长链接的Facade对象
 */

public class InKeConnClient {
    private static final String TAG="InKeConnClient";
    /**
     * Keyed by subscription id; subscribe adds, unSubscribe removes, and this same map instance is
     * passed to ConnManager.connect by start.
     */
    private final Map<String, Subscriber> mSubscribers;

    /**
     * Built on demand by getLauncher and set to null by shutdown, so the first call after shutdown
     * builds a fresh manager from the configuration then installed.
     */
    private ConnManager connLauncher;
    private Context mContext;
    /**
     * Created by the first send that passes its checks and cleared by shutdown; it wraps the
     * launcher that existed when it was created.
     */
    private SendEx sender;
    /**
     * Starts from SessionCacheManager and is replaced on each refresh; the same value is written
     * into the configuration's apkSession.
     */
    private UInt32 mSession;


    /**
     * The no-argument constructor leaves context null, and that null reaches
     * ConfigurationManager.init and InKeRsaManager in the client constructor.
     */
    public static class Builder {
        private ConnFactory connFactory;
        private ConnLog logDelegate;
        private boolean isStrictMode = false;
        /**
         * The default provider throws IllegalStateException whenever it is asked, so a caller
         * relying on atom info has to supply one through setAtomInfoProvider.
         */
        private Supplier<JSONObject> atomInfoProvider = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };
        private boolean supportParallelConnect = false;
        /**
         * The three lists stay null until the first matching register call creates a
         * CopyOnWriteArrayList, so with nothing registered the configuration receives null.
         */
        private List<ConnStateObserver> connStateObservers = null;
        private List<ConnMsgReceiver> connMsgReceivers = null;
        private List<InKeConnChannelStatusObserver> connChannelObserver = null;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder() {

        }

        public Builder registerMsgReceiver(ConnMsgReceiver msgReceiver) {
            if (connMsgReceivers == null) {
                connMsgReceivers = new CopyOnWriteArrayList<>();
            }
            this.connMsgReceivers.add(msgReceiver);
            return this;
        }

        public Builder registerConnStateObserver(ConnStateObserver observer) {
            if (connStateObservers == null) {
                connStateObservers = new CopyOnWriteArrayList<>();
            }
            this.connStateObservers.add(observer);
            return this;
        }

        public Builder registerChannelStatusObserver(InKeConnChannelStatusObserver observer){
            if (connChannelObserver == null) {
                connChannelObserver = new CopyOnWriteArrayList<>();
            }
            this.connChannelObserver.add(observer);
            return this;
        }

        public ConnLog getLogDelegate() {
            return logDelegate;
        }

        public Builder setLogDelegate(ConnLog logDelegate) {
            this.logDelegate = logDelegate;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            isStrictMode = strictMode;
            return this;
        }

        public Builder setAtomInfoProvider(Supplier<JSONObject> atomInfoProvider) {
            this.atomInfoProvider = atomInfoProvider;
            return this;
        }

        public Builder setConnFactory(ConnFactory connFactory) {
            this.connFactory = connFactory;
            return this;
        }

        public Builder setSupportParallelConnect(boolean supportParallelConnect) {
            this.supportParallelConnect = supportParallelConnect;
            return this;
        }

        /**
         * Only the log delegate and factory get defaults; the constructor called here also
         * initializes and configures the ConfigurationManager singleton as a side effect.
         */
        public InKeConnClient build() {
            if (logDelegate == null) {
                logDelegate = new ConnLog.DefaultDelegate();
            }

            if(connFactory == null) {
                connFactory = new DefaultConnFactory();
            }

            InKeConnClient client = new InKeConnClient(this);


            return client;
        }

    }

    public UInt64 getUid(){
        return getLauncher().getUid();
    }



    private InKeConnClient(Builder builder) {
        mSubscribers = new ConcurrentHashMap<>();
        this.mContext=builder.context;
        // The manager is initialized with the context before anything else, and configure at the
        // end installs the configuration built below; every field value is taken from the cache
        // managers at this moment.
        ConfigurationManager.getInstance().init(mContext);
        //初始化Session
        mSession = UInt32.of(SessionCacheManager.getSession());
        //配置参数
        ConnectionConfiguration configuration = new ConnectionConfiguration();
        configuration.connFactory = builder.connFactory;
        configuration.connStateObservers = builder.connStateObservers;
        configuration.connMsgReceivers = builder.connMsgReceivers;
        configuration.channelStatusObservers = builder.connChannelObserver;
        configuration.rsaManager = new InKeRsaManager(mContext);
        //UA动态参数配置
        configuration.uaConnectTimeoutInMills = ConnTimeManager.ConnectTimeout.get() * 1000;
        configuration.heartbeatPeriodInSec = ConnTimeManager.HeartbeatInterval.get();
        configuration.handshakeTimeoutInMills = ConnTimeManager.HandshakeTimeout.get() * 1000;
        configuration.loginTimeoutInMills = ConnTimeManager.LoginTimeout.get() * 1000;
        configuration.subscribeTimeoutInMills = ConnTimeManager.SubscribeTimeout.get() * 1000;
        configuration.deadLinkTimeInSec = 120;//固定值，不做动态配置
        configuration.qosMsgCacheTimeoutInSecond = QosMsgConfigManager.getCacheTimeout();
        configuration.qosMsgAckIntervalInSecond = QosMsgConfigManager.getQosAckInterval();


        configuration.atomInfoProvider = builder.atomInfoProvider;
        configuration.logDelegate = builder.logDelegate;
        configuration.isStrictMode = builder.isStrictMode;
        configuration.apkSession = mSession;


        ConfigurationManager.getInstance().configure(configuration);
    }

    /**
     * 统一长链服务配置接口
     *
     * @param config 服务配置参数
     */
    public synchronized void refresh(ConnConfig config) {

        // One timestamp is taken before the loop, so every address built in this refresh carries
        // the same time value.
        long currentTime = System.currentTimeMillis();
        List<ChannelConfig> channelConfigs = config.channelConfigs;
        if (channelConfigs != null && !channelConfigs.isEmpty()) {
            for (ChannelConfig channelConfig : channelConfigs) {
                //缓存网络通道地址
                if (channelConfig != null && !TextUtils.isEmpty(channelConfig.type)) {

                    List<ConnSocketAddress> uaSocketAddressList = new ArrayList<>();
                    List<ChannelConfig.Address> ipv4List = channelConfig.ipv4;
                    if (ipv4List != null) {
                        for (ChannelConfig.Address ipAddress : ipv4List) {
                            uaSocketAddressList.add(new ConnSocketAddressV4(ipAddress.ip, Integer
                                    .parseInt(ipAddress.port), currentTime));
                        }
                    }

                    List<ChannelConfig.Address> ipv6List = channelConfig.ipv6;
                    if (ipv6List != null) {
                        for (ChannelConfig.Address ipAddress : ipv6List) {
                            uaSocketAddressList.add(new ConnSocketAddressV6(ipAddress.ip, Integer
                                    .parseInt(ipAddress.port), currentTime));
                        }
                    }

                    // The list for this channel type goes to IpManager and the type's score to the
                    // send strategy, both keyed by the type string.
                    IpManager.updateUaRemoteHost(channelConfig.type, uaSocketAddressList);
                    SendStrategyConfigManager.getInstance().setScoreThreshold(channelConfig.type, channelConfig.score);
                }
            }
        }

        //配置Session
        mSession = UInt32.of(config.link_session);
        // Writing apkSession into the shared configuration object makes the new session visible to
        // code reading ConfigurationManager.getConfig, not only to this client.
        ConfigurationManager.getConfig().apkSession = mSession;
        //缓存兜底连接地址
        HttpBackManager.update(config.single_backup_uri);

        //缓存超时时间
        ConnTimeManager.updateTimeout(config.heartbeat_interval, config.connect_timeout
                , config.handshake_timeout, config.login_timeout, config.subscribe_timeout,
                config.backup_connect_timeout, config.backup_read_timeout);

        QosMsgConfigManager.updateCacheTimeout(config.qos_msg_cache_timeout);
        QosMsgConfigManager.updateQosAckInterval(config.qos_msg_ack_interval);

        //缓存Session
        SessionCacheManager.updateSession(config.link_session);
    }

    /**
     * Every call here goes to a static manager, so the clearing is global rather than per client;
     * mSession, the subscription map and the live connection are left untouched.
     */
    public void cleanCache() {
        IpManager.cleanCache();
        HttpBackManager.cleanCache();
        ConnTimeManager.cleanCache();
        SessionCacheManager.cleanCache();
        GidCacheManager.cleanAllCache();
        QosMsgInboundInterceptor.clearGlobalMsgPublishRecords();
        SendStrategyConfigManager.getInstance().clean();
        ConnLog.i(TAG, "清理长链接缓存");
    }

    public UInt32 getApkSession() {
        return mSession;
    }

    /**
     * Returns false when there is no connection, before asking the launcher; getConnection builds
     * the launcher if it does not exist yet.
     */
    public boolean isLogin(){
        if(null==getConnection()) return false;
        return getLauncher().isLogin();
    }

    /**
     * The manager takes the factory, observers and receivers installed by the constructor, so
     * Builder registrations take effect here on first use.
     */
    public ConnManager getLauncher(){
        if(null==connLauncher){
            ConnectionConfiguration config = ConfigurationManager.getConfig();
            connLauncher = new ConnManager(config.getConnFactory()
                    , config.getConnStateObservers()
                    , config.getConnMsgReceivers()
                    , config.getChannelStatusObservers()
            );
        }
        return connLauncher;
    }

    /**
     * Rejects with code 2001 when already logged in. With cached addresses it connects at once;
     * otherwise it refreshes the configuration and connects on both success and failure, so a
     * failed refresh still attempts a connection with whatever addresses exist.
     */
    public void start(UInt64 uid, Callback callback) {
        if (callback == null) callback = Callback.empty;
        //检查当前登录状态
        if (isLogin()) {
            callback.onFail(2001, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }

        //检查是否有IP缓存
        if (hasIpCache()) {
            getLauncher().connect(uid, callback, getSubscribers());
        } else {
            // callback is reassigned when null, so it is not effectively final and cannot be
            // captured by the anonymous class directly.
            final Callback finalCallback = callback;
            ConnConfigRefreshExecutor.getInstance().refreshConfig(new ConnConfigRefreshCallback() {
                @Override
                public void onSuccess(ConnConfig config) {
                    getLauncher().connect(uid, finalCallback, getSubscribers());
                }

                @Override
                public void onFailed(int code, String message) {
                    getLauncher().connect(uid, finalCallback, getSubscribers());
                }
            });
        }
    }

    /**
     * 重置发送器，清除订阅
     */
    private void reset() {
        sender = null;
        mSubscribers.clear();
    }

    public void logout() {
        getLauncher().logout();
    }

    /**
     * client shut down
     */
    public void shutdown() {
        // sender is cleared before the launcher shuts down, and connLauncher is nulled so the next
        // call builds a new manager; mSubscribers is kept.
        sender = null;
        getLauncher().shutdown();
        connLauncher = null;
    }

    /**
     * 发送消息
     *
     * @param msg 消息
     */
    public void send(Msg msg) {
        // Checks run in order, no connection, not logged in, null data, and the first that fails
        // reports through msg.callback with 1004, 1004 or 1003 and sends nothing.
        if (getConnection() == null) {
            msg.callback.onResponse(1004, "connect is not alive", null);
            return;
        }
        if (!getLauncher().isLogin()) {
            msg.callback.onResponse(1004, "发送消息失败-未登录", null);
            return;
        }
        if (msg.data == null
                ) {
            msg.callback.onResponse(1003, "发送数据为空", null);
            return;
        }

        // One SendEx is reused for every later send until shutdown clears it.
        if (sender == null) {
            sender = new SendEx(getLauncher());
        }

        sender.send(msg);
    }

    public List<ConnStateObserver> getConnStateObservers(){
       return getConnection().getConnStateObservers();
    }

    public void registerConnStateObserver(ConnStateObserver observer) {
        // With no connection yet the observer is dropped after a debug log; observers registered
        // through the Builder reach ConnManager at creation instead.
        if (getConnection() == null) {
            ConnLog.d(TAG,"registerConnStateObserver getConnection() is null");
            return;
        }
        getConnection().registerConnStateObserver(observer);
    }
    
    public void unregisterConnStateObserver(ConnStateObserver observer){
        if (getConnection() == null) {
            return;
        }
        getConnection().unregisterConnStateObserver(observer);
    }
    /**
     * 刷新原子信息
     */
    public void refreshAtomInfo(){
        // Both failures are only logged; no callback exists, so the caller gets no signal that the
        // refresh was skipped.
        if (!getConnection().isConnectSuccess()) {
            ConnLog.e(TAG, "refreshAtomInfo 连接未建立", new InkeConnException("连接未建立"));
            return;
        }
        if (!getConnection().isLogin()) {
            ConnLog.e(TAG, "refreshAtomInfo 发送消息失败-未登录",
                    new InkeConnException("发送消息失败-未登录"));
            return;
        }
        getLauncher().refreshAtomInfo();
    }

    /**
     * 发送长连packet
     * @param packet 包体
     * @param callback 回调
     * @return Future
     */
    public Future<?> send(InKeConnPacket packet, Callback callback) {
        // The send runs on the configuration's executor; getConnection is resolved when the task
        // runs, not at submit time, so it targets whichever connection exists then.
        return ConfigurationManager.getConfig().executorService().submit(() -> {
            getConnection().send(packet, callback);
        });

    }
    public Connection getConnection(){
        return getLauncher().getConnection();
    }

    public Context getContext() {
        return mContext;
    }

/**
     * subscribe subscribeid
     *
     * @param subscribeID 待订阅ID
     */
    public boolean subscribe(String subscribeID, Callback callback) {

        // Not logged in gives 1004, an empty id 3001 and an id already in the map 3001; only a new
        // id is subscribed on the current connection.
        if (callback == null) callback = Callback.empty;

        if (!getConnection().isLogin()) {
            callback.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }
        if (TextUtils.isEmpty(subscribeID)) {
            callback.onFail(3001, new InkeConnException("订阅id为空"), null);
            return false;
        }

        Subscriber subscriber = mSubscribers.get(subscribeID);
        if (subscriber != null) {
            ConnLog.i(TAG,"订阅ID已注册:" + subscribeID);
            callback.onFail(3001, new InkeConnException("订阅ID已注册:" + subscribeID), null);
            return false;
        }
        subscriber = new Subscriber(subscribeID);
        subscriber.subscribe(getConnection(), callback);

        // The subscriber is recorded as soon as subscribe returns, whatever the callback reports
        // later.
        mSubscribers.put(subscribeID, subscriber);
        return true;
    }

    /**
     * unsubscribe subscribeid
     *
     * @param unSubscribeID 待反订阅ID
     */
    public boolean unSubscribe(String unSubscribeID, Callback callback) {
        // Not logged in gives 1004, an empty id 3003 and an unknown id 3001.
        if (callback == null) callback = Callback.empty;

        if (!getConnection().isLogin()) {
            callback.onFail(1004, new InkeConnException("发送消息失败-未登录"), null);
            return false;
        }

        if (TextUtils.isEmpty(unSubscribeID)) {
            callback.onFail(3003, new InkeConnException("反订阅id为空"), null);
            return false;
        }

        // The entry leaves the map before the unsubscribe request is made, so the id is gone
        // locally whatever the request's outcome.
        Subscriber subscriber = mSubscribers.remove(unSubscribeID);
        if (subscriber == null) {
            ConnLog.i(TAG,"订阅ID还没有注册:" + unSubscribeID);
            callback.onFail(3001, new InkeConnException("订阅ID还没有注册:" + unSubscribeID), null);
            return false;
        }

        subscriber.unsubscribe(callback);

        return true;
    }

    public Map<String, Subscriber> getSubscribers() {
        // Returns the live map rather than a copy, so changes made through it show up in this
        // client and in anything connect was handed.
        return mSubscribers;
    }


    /**
     * 同步历史消息
     */
    public void syncHistoryMsg(String gid, final Callback callback) {

        // Checks that the link is active rather than logged in; callback is used without a null
        // check, so it must be supplied.
        if (!getLauncher().getConnection().isActive()) {
            callback.onFail(1004, new InkeConnException("连接不可用"), null);
            return;
        }

        // The wrapper only logs each outcome and then forwards the same code, throwable and
        // response unchanged.
        getLauncher().syncHistoryMsg(gid, new Callback() {
            @Override
            public void onFail(int errorCode, Throwable t, JSONObject response) {
                ConnLog.e(TAG,"syncHistoryMsg send failed:" + response, t);
                callback.onFail(errorCode, t, response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                ConnLog.i(TAG,"syncHistoryMsg send success:" + response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * 是否有缓存的连接地址
     *
     * @return 是否有缓存的连接地址
     */
    private boolean hasIpCache() {
        // Used by start to decide whether a configuration refresh must run before connecting,
        // based on the current connection's address provider.
        return !getConnection().getIpProvider().isEmpty();
    }
}
