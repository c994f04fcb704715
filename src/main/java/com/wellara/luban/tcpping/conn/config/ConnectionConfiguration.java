/*
 * Holds the mutable settings for a connection, mostly as public fields the caller sets directly,
 * with getters that add a fallback or a state check. The constructor fills in protocol version
 * V_1, 10000 ms for the connect, handshake and login timeouts, and a dead-link time of 10 seconds.
 * Host, port, apkSession, rsaManager and the atom info provider start unset.
 */
package com.wellara.luban.tcpping.conn.config;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.base.Supplier;

public class ConnectionConfiguration {

    /**
     * Created with every instance, even when a caller supplies its own executorService. It is used
     * only as the fallback in executorService().
     */
    private final ScheduledExecutorService defaultScheduledExecutor =
            Executors.newSingleThreadScheduledExecutor();

    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    private static final int DEFAULT_DEAD_LINK_TIME = 10;


    public ConnLog logDelegate;


    public UInt16 version;

    public RsaManager rsaManager;


    /**
     * ms
     */
    public int connectTimeoutInMills;
    public int handshakeTimeoutInMills;
    public int loginTimeoutInMills;


    /**
     * 多少秒没有收发消息视为死链接。
     */
    public int deadLinkTimeInSec;

    /**
     * io
     */
    public ScheduledExecutorService executorService;

    public Supplier<JSONObject> atomInfoProvider;


    public String host;
    public int port;
    public UInt32 apkSession;


    public ConnectionConfiguration() {
        this.version = Version.V_1;
        this.connectTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
        this.handshakeTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
        this.loginTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
        this.deadLinkTimeInSec = DEFAULT_DEAD_LINK_TIME;
    }

    public ConnLog getLogDelegate() {
        return logDelegate;
    }

    public int getConnectTimeoutInMills() {
        return connectTimeoutInMills;
    }

    public int getDeadLinkTimeInSec() {
        return deadLinkTimeInSec;
    }

    /**
     * Reads the field once into a local so that the null check and the return see the same value
     * even if another thread changes it in between.
     */
    public ScheduledExecutorService executorService() {
        ScheduledExecutorService ret = executorService;
        return ret == null ? defaultScheduledExecutor : ret;
    }

    /**
     * Runs ConnUtils.checkState on rsaManager being set before returning it; getAtomInfo guards
     * its provider the same way.
     */
    public RsaManager getRsaManager() {
        ConnUtils.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    public int getHandshakeTimeoutInMills() {
        return handshakeTimeoutInMills;
    }

    public int getLoginTimeoutInMills() {
        return loginTimeoutInMills;
    }

    /**
     * The provider is invoked on every call and its result is not stored, so each call reflects
     * whatever the provider returns at that moment.
     */
    public JSONObject getAtomInfo() {

        ConnUtils.checkState(atomInfoProvider != null, "没有配置原子信息");

        return atomInfoProvider.get();
    }

    public UInt32 getApkSession() {
        return apkSession;
    }
}
