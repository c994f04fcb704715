/*
 * Holds the client settings for the long-lived connection as public mutable fields with defaults.
 * ConnectionManager keeps one instance, stored by its init, and serves these values through static
 * getters. Only appInfo is fixed at construction; every other field may be reassigned afterwards.
 */
package app.connection;

import app.net.protocol.address.Address;
import app.conn.crypto.RsaCipher;
import net.welnezo.UInt32;
import net.calnovan.LogPrinter;
import app.validate.CryptoInfo;
import app.connection2.Connection;
import app.connection2.ConnectionFactory;
import app.connection2.HandshakeConnection;
import lib.conn.core.ext.interceptor.TagInterceptor;
import java.util.function.Function;
import java.util.function.Supplier;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class ClientConfig {
    /**
     * Default factory: wraps each uid in a new HandshakeConnection and attaches a TagInterceptor
     * tagged with that class's simple name.
     */
    public static final ConnectionFactory DEFAULT_FACTORY = uid -> {
        Connection conn = new HandshakeConnection(uid);
        conn.addListener2(new TagInterceptor(HandshakeConnection.class.getSimpleName()));
        return conn;
    };
    /**
     * 应用标识
     */
    public final UInt32 appInfo;

    /**
     * 日志器
     */
    public LogPrinter listener = LogPrinter.DEFAULT;

    /**
     * 是否启用
     */
    public boolean enabled = false;

    /**
     * 心跳间隔（秒）
     */
    public int heartbeatInterval = 10;

    /**
     * 连接超时
     */
    public int connectTimeout = 5000;

    /**
     * 读超时
     */
    public int readTimeout = 5000;

    /**
     * 写超时
     */
    public int writeTimeout = 5000;

    /**
     * 最大心跳时间
     */
    public int heartbeatTimeout = 5000;

    /**
     * 调度器
     */
    public ScheduledExecutorService scheduler;

    /**
     * 读空闲超时（秒）
     */
    public int readIdleTimeout = 200;

    /**
     * ip地址提供者
     */
    public Supplier<Address> ipProvider;

    /**
     * 连接工厂
     */
    public ConnectionFactory connectionFactory = DEFAULT_FACTORY;

    /**
     * If left null, ConnectionManager.getConfigJson fails its state check.
     */
    public Supplier<JSONObject> configProvider;

    public RsaCipher rsaManager;

    /**
     * Turns a CryptoInfo into a signature string for ConnectionManager.sign, which rejects a null
     * signer.
     */
    public Function<CryptoInfo, String> signer;

    public ClientConfig(UInt32 appId) {
        this.appInfo = appId;
    }
}
