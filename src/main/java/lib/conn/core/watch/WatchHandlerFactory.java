package lib.conn.core.watch;

import app.conn.monitor.ConnWatchdog;
import app.connection2.Connection;
import app.net.protocol.ChannelListener;

/**
 * 连接状态的看护者：连接断开时重连，超时事件时重连
 */
public class WatchHandlerFactory {
    private static final WatchHandlerFactory INSTANCE = new WatchHandlerFactory();

    public static WatchHandlerFactory instance() {
        return INSTANCE;
    }

    public ChannelListener create(Connection connection) {
        return new ConnWatchdog(connection);
    }
}
