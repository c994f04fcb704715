package lib.conn.settings.store;

/**
 * 长连接的网络配置（秒），顺序同 update 的参数：连接、握手(ReadTimeout)、登录(WriteTimeout)超时，心跳间隔(MinPoolSize)，订阅超时(HeartbeatTimeout)，HTTP 备份通道的连接与读超时
 */
public enum NetConfig {
    ConnectTimeout(5), ReadTimeout(5), WriteTimeout(5), MinPoolSize(10), HeartbeatTimeout(5), BackupConnectTimeout(5), BackupReadTimeout(5);

    public final int defaultValue;
    private volatile int value;

    NetConfig(int defaultValue) {
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public int value() {
        return value;
    }

    public static void update(int... values) {
        NetConfig[] all = values();
        for (int i = 0; i < all.length && i < values.length; i++) {
            if (values[i] > 0) {
                all[i].value = values[i];
            }
        }
    }

    public static void clear() {
        for (NetConfig config : values()) {
            config.value = config.defaultValue;
        }
    }
}
