/*
 * Keeps the single process-wide ClientConfig and exposes its values through static getters. Each
 * getter goes through getConfig, so it fails until init has stored a config. Optional
 * collaborators (config JSON, IP supplier, RSA cipher, signer) are checked for null on every
 * access. The scheduler falls back to a shared single-thread executor, and connections are built
 * by the configured factory.
 */
package app.connection;

import android.content.Context;

import app.net.protocol.address.Address;
import app.conn.crypto.RsaCipher;
import net.welnezo.UInt32;
import net.welnezo.UInt64;
import net.calnovan.LogPrinter;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;
import app.validate.CryptoInfo;
import app.connection2.Connection;
import app.connection2.ConnectionFactory;
import java.util.function.Function;
import java.util.function.Supplier;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

/**
 * 链接管理层
 */
public class ConnectionManager {
    public static final ConnectionManager instance = new ConnectionManager();

    /**
     * Fallback used by getScheduler when config.scheduler is null; it is created eagerly and
     * shared by every caller.
     */
    public static final ScheduledExecutorService defaultExecutor = Executors.newSingleThreadScheduledExecutor();

    public ClientConfig config;

    public static UInt32 getAppInfo() {
        return getConfig().appInfo;
    }

    public static JSONObject getConfigJson() {
        final Supplier<JSONObject> provider = getConfig().configProvider;
        NetUtils.checkStateWithMessage(provider != null, "没有配置原子信息");

        return provider.get();
    }

    /**
     * Central gate for all getters: throws IllegalStateException while config is still null.
     */
    public static ClientConfig getConfig() {
        final ClientConfig config = getInstance().config;
        if (config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static int getConnectTimeout() {
        return getConfig().connectTimeout;
    }

    public static int getReadIdleTimeout() {
        return getConfig().readIdleTimeout;
    }

    public static int getReadTimeout() {
        return getConfig().readTimeout;
    }

    public static int getHeartbeatInterval() {
        return getConfig().heartbeatInterval;
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    public static LogPrinter getListener() {
        return getConfig().listener;
    }

    public static int getWriteTimeout() {
        return getConfig().writeTimeout;
    }

    /**
     * Calls the supplier on every access, so each call can return a fresh address.
     */
    public static Address getIpInfo() {
        final Supplier<Address> provider = getConfig().ipProvider;
        NetUtils.checkStateWithMessage(provider != null, "没有配置ip");
        return provider.get();
    }

    public static RsaCipher getRsaManager() {
        final RsaCipher rsaCipher = getConfig().rsaManager;
        NetUtils.checkStateWithMessage(rsaCipher != null, "rsaManager == null");
        return rsaCipher;
    }

    public static int getHeartbeatTimeout() {
        return getConfig().heartbeatTimeout;
    }

    public static boolean isEnabled() {
        return getConfig().enabled;
    }


    /**
     * Validates before storing: heartbeatInterval must be positive and readIdleTimeout must exceed
     * it. The defaults 10 and 200 pass, while readIdleTimeout 10 with interval 10 fails. The
     * context is only checked, not kept, and a later call replaces the stored config.
     */
    public void init(Context context, ClientConfig config) {
        NetUtils.checkArgument(context != null);
        NetUtils.checkArgument(config.heartbeatInterval > 0);
        NetUtils.checkState(config.readIdleTimeout > config.heartbeatInterval);
        this.config = config;
    }

    public static ScheduledExecutorService getScheduler() {
        final ScheduledExecutorService scheduler = getConfig().scheduler;

        return scheduler == null ? defaultExecutor : scheduler;
    }

    public static String sign(CryptoInfo info) {
        Function<CryptoInfo, String> signer = getConfig().signer;
        NetUtils.checkStateWithMessage(signer != null, "没有配置身份校验sign");
        return signer.apply(info);
    }

    /**
     * Logs the uid, then delegates to the configured factory, which is DEFAULT_FACTORY unless
     * replaced.
     */
    public static Connection createConnection(UInt64 ua) {
        ConnLogger.warn("ConnectionManager", "createUa() called with: uid = ["+ua+"]");
        ConnectionFactory factory = getConfig().connectionFactory;
        return factory.create(ua);
    }
}
