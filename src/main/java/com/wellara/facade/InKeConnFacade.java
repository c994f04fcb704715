/*
 * Process-wide singleton entry point to a long-lived messaging connection. init fills an
 * InitBuilder with the session, the default-parameter supplier and the connection factory, and
 * connect passes it to install. install turns these into a ClientConfig and hands it to the
 * app.connection ConnectionManager singleton; a null session is rejected there. refresh replaces
 * server addresses, backup URIs and timeouts in shared stores; the ip provider reads the address
 * pool on each call. The remaining methods forward observers to MsgCenter, send through a lazily
 * created MessageSender and keep one Subscriber per key.
 */
package com.wellara.facade;

import android.app.Application;
import android.content.Context;

import java.util.function.Supplier;
import app.connection.ClientConfig;
import app.connection.ConnectionManager;
import lib.conn.core.ext.interceptor.TagInterceptor;
import lib.conn.core.ext.message.Message2;
import lib.conn.core.ext.message.MessageSender;
import app.connection2.Connection;
import app.connection2.ConnectionFactory;
import app.connection2.HandshakeConnection;
import app.net.protocol.ChannelListener;
import app.net.protocol.address.Address;
import net.selvarel.RsaKeyStore;
import net.calnovan.LogPrinter;
import net.calnovan.ConnLogger;
import app.msg.ImMessageListener;
import app.msg.MsgCenter;
import app.conn.strategy.ParallelConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;
import net.welnezo.UInt32;
import net.welnezo.UInt64;
import f.n.a.subscribe.Subscriber;
import app.solronor.HttpBackManager;
import lib.conn.core.watch.WatchHandlerFactory;
import lib.conn.settings.store.AddressPool;
import lib.conn.settings.store.NetConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class InKeConnFacade {
    public static final String TAG = "InKeConnFacade";

    /**
     * Created eagerly; getInstance and getContext both read this one object, so every field below
     * is shared across the process.
     */
    public static final InKeConnFacade INSTANCE = new InKeConnFacade();

    /**
     * This is app.connection2.ConnectionManager, a different type from the
     * app.connection.ConnectionManager that install configures; getLauncher creates it on first
     * use.
     */
    public app.connection2.ConnectionManager connLauncher;

    public MessageSender sender;

    /**
     * Set by install, so getContext returns null until init or connect has run.
     */
    public Application mContext;

    public static Context getContext() {
        return INSTANCE.mContext;
    }

    /**
     * Round-robin cursor for the ip provider; it starts at 0, so the first pick is index 1 when
     * the pool holds several addresses.
     */
    public AtomicInteger sIndex = new AtomicInteger(0);


    public Map<String, Subscriber> mSubscribers = new ConcurrentHashMap<>();


    public static InKeConnFacade getInstance() {
        return INSTANCE;
    }


    /**
     * 初始化，apk session 和 默认的请求参数
     */
    public static void init(Application context, long apkSession, Supplier<JSONObject> params) {
        // apkSession is wrapped as UInt32, and params replaces the builder's default supplier,
        // which throws when called.
        InKeConnFacade.getInstance().Builder()
                .setSession(UInt32.valueOf(apkSession))
                .setDefaultParams(params)
                .connect(context);
    }

    private void install(Application context, InitBuilder options) {
        // mContext is assigned before the session check, so a failed install still leaves the
        // context set.
        this.mContext = context;

        UInt32 apkSession = options.getSession();
        if (apkSession == null) {
            throw new IllegalStateException("apkSession is null~");
        }
        ClientConfig config = new ClientConfig(apkSession);
        config.connectionFactory = options.getConnFactory();
        config.rsaManager = new RsaKeyStore(this.mContext);
        // NetConfig values are multiplied by 1000; for example, a ConnectTimeout of 10 becomes
        // 10000.
        config.connectTimeout = NetConfig.ConnectTimeout.value() * 1000;
        config.heartbeatInterval = NetConfig.MinPoolSize.value();
        config.readTimeout = NetConfig.ReadTimeout.value() * 1000;
        config.writeTimeout = NetConfig.WriteTimeout.value() * 1000;
        config.heartbeatTimeout = NetConfig.HeartbeatTimeout.value() * 1000;
        config.readIdleTimeout = 120;
        // 轮询地址池中的地址
        config.ipProvider = () -> {
            List<Address> list = AddressPool.getAddresses();
            if (list == null || list.size() < 1) {
                return null;
            }
            return list.get(sIndex.incrementAndGet() % list.size());
        };

        config.configProvider = options.getDefaultParams();
        config.listener = options.getLogger();

        ConnectionManager.getInstance().init(mContext, config);
    }

    /**
     * Each call returns a fresh builder bound to this facade; nothing is applied until its connect
     * is called.
     */
    public InitBuilder Builder() {
        return new InitBuilder(this);
    }

    /**
     * Clears the same three stores that refresh writes.
     */
    public void cleanCache() {
        AddressPool.clear();
        HttpBackManager.clear();
        NetConfig.clear();
    }

    /**
     * Created on first use and reused afterwards; syncHistoryMsg reaches the live connection
     * through it.
     */
    public app.connection2.ConnectionManager getLauncher() {
        if (connLauncher == null) {
            connLauncher = new app.connection2.ConnectionManager();
        }
        return connLauncher;
    }

    public Map<String, Subscriber> getSubscribers() {
        return mSubscribers;
    }

    /**
     * A null config is ignored. The seven NetConfig values are passed in the same order in which
     * RefreshConfig declares its fields.
     */
    public void refresh(RefreshConfig config) {
        if (config == null) {
            return;
        }
        AddressPool.setAddresses(config.serverList);
        HttpBackManager.set(config.backupUris);
        NetConfig.update(config.connectTimeout,
                config.handshakeTimeout,
                config.loginTimeout,
                config.heartbeatInterval,
                config.subscribeTimeout,
                config.backupConnectTimeout,
                config.backupReadTimeout);
    }

    /**
     * 注册消息
     *
     * @param group    组
     * @param cmd      命令
     * @param listener 监听器
     */
    public void registerMsgObserver(String group, String cmd, ImMessageListener listener) {
        MsgCenter.getInstance().subscribe(group, cmd, listener);
    }


    /**
     * 发送消息
     */
    public void send(Message2 message) {
        // The sender is created on the first send and reused afterwards.
        if (sender == null) {
            sender = new MessageSender();
        }
        sender.send(message);
    }

    /**
     * 订阅
     */
    public boolean subscribe(String who) {
        // Returns false and keeps the existing Subscriber when the key is already present. A new
        // Subscriber is stored only after its subscribe() call returns, so if that call throws,
        // nothing is stored.
        Subscriber subscriber = mSubscribers.get(who);
        if (subscriber != null) {
            return false;
        }

        subscriber = new Subscriber(who);
        subscriber.subscribe();

        mSubscribers.put(who, subscriber);
        return true;
    }

    /**
     * 同步历史消息
     */
    public void syncHistoryMsg(String uid) {
        // Does nothing when there is no connection or it is not connected; the send result is only
        // logged and is not reported to the caller.
        Connection conn = getLauncher().getConnection();
        if (conn != null && conn.isConnected()) {
            conn.sendWithLiveId(uid, new Connection.SendCallback() {
                @Override
                public void onSuccess() {
                    ConnLogger.info(TAG, "syncHistoryMsg send success");
                }

                @Override
                public void onFail(int errorCode, Throwable cause) {
                    ConnLogger.error(TAG, "syncHistoryMsg send failed", cause);
                }
            });
        }
    }

    /**
     * 清理监听
     */
    public void unRegisterMsgObserver(ImMessageListener listener) {
        MsgCenter.getInstance().unsubscribe(listener);
    }

    /**
     * 取消订阅
     */
    public boolean unSubscribe(String who) {
        // The entry is removed before unsubscribe runs; the method returns false when the key was
        // never subscribed.
        Subscriber subscriber = mSubscribers.remove(who);
        if (subscriber == null) {
            return false;
        }

        subscriber.unsubscribe();
        return true;
    }


    /**
     * 刷新配置
     */
    public static class RefreshConfig {
        /**
         * Passed to NetConfig.update without changes.
         */
        public int connectTimeout;
        public int handshakeTimeout;
        public int loginTimeout;
        public int heartbeatInterval;
        public int subscribeTimeout;
        public int backupConnectTimeout;
        public int backupReadTimeout;

        //服务端地址列表
        public List<Address> serverList;

        /**
         * Handed to HttpBackManager.set by refresh.
         */
        public String[] backupUris;
    }

    /**
     * 初始化类
     */
    public class InitBuilder {
        /**
         * Must be set before connect, because install throws IllegalStateException while it is
         * null.
         */
        public UInt32 session;

        public LogPrinter logger = LogPrinter.DEFAULT;

        /**
         * This default throws when parameters are requested, so a real supplier must be given
         * through setDefaultParams.
         */
        public Supplier<JSONObject> defaultParams = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };

        /**
         * Each created connection gets a parallel strategy when secure is set and a simple one
         * otherwise. It then gets the tag listener, the watch listener and any added interceptors,
         * in that order. secure and interceptors are read inside create, so later changes to this
         * builder affect connections created afterwards.
         */
        public ConnectionFactory connFactory = new ConnectionFactory() {
            @Override
            public Connection create(UInt64 linkId) {

                Connection connection = new HandshakeConnection(linkId);
                connection.setChannelHolder(isSecure()
                        ? new ParallelConnectStrategy() : new SimpleConnectStrategy());

                connection.addListener2(new TagInterceptor("Connection"));
                connection.addListener2(WatchHandlerFactory.instance().create(connection));

                List<ChannelListener> its = getInterceptors();
                if (its != null) {
                    for (ChannelListener it : its) {
                        connection.addListener2(it);
                    }
                }
                return connection;
            }
        };

        /**
         * There is no setter; only the default factory reads it.
         */
        public boolean secure = false;
        public List<ChannelListener> interceptors = null;

        public InKeConnFacade facade;

        public InitBuilder(InKeConnFacade facade) {
            this.facade = facade;
        }

        private boolean isSecure() {
            return secure;
        }

        private List<ChannelListener> getInterceptors() {
            return interceptors;
        }

        public ConnectionFactory getConnFactory() {
            return connFactory;
        }


        public LogPrinter getLogger() {
            return logger;
        }

        /**
         * The list is created on the first add; CopyOnWriteArrayList lets create iterate a
         * snapshot even if an add happens at the same time.
         */
        public InitBuilder addInterceptor(ChannelListener interceptor) {
            if (interceptors == null) {
                interceptors = new CopyOnWriteArrayList<>();
            }
            interceptors.add(interceptor);
            return this;
        }

        public Supplier<JSONObject> getDefaultParams() {
            return defaultParams;
        }

        public UInt32 getSession() {
            return session;
        }

        public InitBuilder setSession(UInt32 session) {
            this.session = session;
            return this;
        }

        public InitBuilder setLogger(LogPrinter logger) {
            this.logger = logger;
            return this;
        }

        public InitBuilder setDefaultParams(Supplier<JSONObject> defaultParams) {
            this.defaultParams = defaultParams;
            return this;
        }

        /**
         * Ends the chain. install copies the session, logger and supplier when it runs, so setters
         * called after connect do not change the installed config.
         */
        public void connect(Application context) {
            facade.install(context, this);
        }
    }
}
