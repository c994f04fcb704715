/*
 * Gathers every tunable of the long-lived connection into one mutable bag of public fields, with
 * defaults, that callers fill in before handing it to ConfigurationManager.configure. Getters add
 * small fallbacks on top of the raw fields: getNextIp yields null when no address supplier is set,
 * and executorService falls back to a private scheduler. getRsaManager and getAtomInfo throw
 * IllegalStateException when their field was never set.
 */
package com.wellara.luban.comm.conn;

import com.wellara.luban.comm.conn.conn.ConnFactory;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.base.Supplier;

/**
 * 长链接的通用配置参数
 */
public class ConnectionConfiguration {
    /**
     * Created with every instance, even when a caller supplies its own executorService, and used
     * only as the fallback in executorService().
     */
    private final ScheduledExecutorService defaultScheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Read and write timeouts are in milliseconds, while the heartbeat, QoS and dead-link values
     * below are in seconds.
     */
    private static final long DEFAULT_CONNECTION_READ_TIMEOUT = 20000;  // 20 seconds.
    private static final long DEFAULT_CONNECTION_WRITE_TIMEOUT = 10000; // 10 seconds.

    private static final int DEFAULT_CONNECT_TIMEOUT = 5000; // 5 seconds.
    private static final int DEFAULT_HEARTBEAT_PERIOD = 10; // 10 seconds.
    /**
     * Public so other code can reuse the QoS defaults, expressed in seconds.
     */
    public static final int DEFAULT_QOS_MSG_CACHE_TIMEOUT = 600;
    public static final int DEFAULT_QOS_MSG_ACK_INTERVAL = 5;// 5 seconds.
    private static final int DEFAULT_DEAD_LINK_TIME = 200; // 200 seconds.

    public ConnFactory connFactory;

    /**
     * 日志输出代理
     */
    public ConnLog logDelegate;
    public Supplier<JSONObject> atomInfoProvider;
    /**
     * Volatile so an update from one thread is seen by threads reading it through getApkSession.
     */
    public volatile UInt32 apkSession;
    public ScheduledExecutorService executorService;
    public RsaManager rsaManager;

    @Deprecated
    public Supplier<ConnSocketAddress> ipProvider;

    public long connectionReadTimeout = DEFAULT_CONNECTION_READ_TIMEOUT;
    public long connectionWriteTimeout = DEFAULT_CONNECTION_WRITE_TIMEOUT;
    public boolean isStrictMode = false;
    public int heartbeatPeriodInSec = DEFAULT_HEARTBEAT_PERIOD;
    public int uaConnectTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
    public int handshakeTimeoutInMills  = DEFAULT_CONNECT_TIMEOUT;
    public int loginTimeoutInMills  = DEFAULT_CONNECT_TIMEOUT;
    public int subscribeTimeoutInMills  = DEFAULT_CONNECT_TIMEOUT;
    public long qosMsgCacheTimeoutInSecond = DEFAULT_QOS_MSG_CACHE_TIMEOUT;
    public long qosMsgAckIntervalInSecond = DEFAULT_QOS_MSG_ACK_INTERVAL;
    public int deadLinkTimeInSec = DEFAULT_DEAD_LINK_TIME;

    /**
     * These observer and receiver lists default to null, and their getters return null as well, so
     * callers must handle an unset list.
     */
    public List<ConnStateObserver> connStateObservers = null;
    public List<ConnMsgReceiver> connMsgReceivers = null;

    public List<InKeConnChannelStatusObserver> channelStatusObservers = null;

    public ConnectionConfiguration() {
    }


    public ConnFactory getConnFactory() {
        return connFactory;
    }

    public List<ConnStateObserver> getConnStateObservers() {
        return connStateObservers;
    }

    public List<ConnMsgReceiver> getConnMsgReceivers() {
        return connMsgReceivers;
    }

    public List<InKeConnChannelStatusObserver> getChannelStatusObservers() {
        return channelStatusObservers;
    }

    public ConnLog getLogDelegate() {
        return logDelegate;
    }

    public ConnSocketAddress getNextIp() {
        // Reading the field once into a local means a concurrent reassignment to null between the
        // check and the call cannot cause a NullPointerException.
        Supplier<ConnSocketAddress> ipProvider = this.ipProvider;
        return ipProvider == null ? null : ipProvider.get();
    }

    public int getConnectTimeoutInMills() {
        return uaConnectTimeoutInMills;
    }

    public int getDeadLinkTimeInSec() {
        return this.deadLinkTimeInSec;
    }

    /**
     * Returns the caller-supplied scheduler when one is set; otherwise returns the single-thread
     * default, so the result is never null.
     */
    public ScheduledExecutorService executorService() {
        ScheduledExecutorService executorService = this.executorService;
        return executorService == null ? defaultScheduledExecutor : executorService;
    }

    /**
     * 返回 {@link #rsaManager}
     *
     * @return {@link #rsaManager}
     * @throws IllegalStateException 当 {@link #rsaManager}== null 时
     */
    public RsaManager getRsaManager() {
        // Fails fast with IllegalStateException instead of returning null.
        ConnUtils.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    /**
     * 握手超时时间
     */
    public int getHandshakeTimeoutInMills() {
        return handshakeTimeoutInMills;
    }

    /**
     * 是否为严格模式
     */
    public boolean isStrictMode() {
        return isStrictMode;
    }

    /**
     * 登录超时时间
     */
    public int getLoginTimeoutInMills() {
        return loginTimeoutInMills;
    }


    /**
     * 订阅超时时间
     */
    public int getSubscribeTimeoutInMills() {
        return subscribeTimeoutInMills;
    }

    /**
     * 获取原子信息
     */
    public JSONObject getAtomInfo() {
        // Throws IllegalStateException with the message above when no provider is set; otherwise
        // calls the provider on every invocation, so the result is never cached here.
        ConnUtils.checkState(atomInfoProvider != null, "没有配置原子信息");
        return atomInfoProvider.get();
    }

    public UInt32 getApkSession() {
        return apkSession;
    }
}
