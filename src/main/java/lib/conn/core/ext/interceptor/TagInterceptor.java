package lib.conn.core.ext.interceptor;

import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.calnovan.ConnLogger;

/**
 * 以 tag 打印连接的各个事件
 */
public class TagInterceptor implements ChannelListener {
    public final String tag;

    public TagInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public void onChannelActive() {
        ConnLogger.info(tag, "onChannelActive");
    }

    @Override
    public void onChannelInActive() {
        ConnLogger.info(tag, "onChannelInActive");
    }

    @Override
    public void onChannelRead(Packet packet) {
        ConnLogger.debug(tag, "onChannelRead: " + packet);
    }

    @Override
    public void onConnectCanceled(Address address, long elapsedNs) {
        ConnLogger.info(tag, "onConnectCanceled: " + address + ", cost: " + elapsedNs);
    }

    @Override
    public void onConnectFailed(Throwable cause, long elapsedNs) {
        ConnLogger.error(tag, "onConnectFailed, cost: " + elapsedNs, cause);
    }

    @Override
    public void onConnectStart() {
        ConnLogger.info(tag, "onConnectStart");
    }

    @Override
    public void onConnectSuccess(Address address, long elapsedNs) {
        ConnLogger.info(tag, "onConnectSuccess: " + address + ", cost: " + elapsedNs);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ConnLogger.error(tag, "onExceptionCaught", cause);
    }

    @Override
    public void onShutdown() {
        ConnLogger.info(tag, "onShutdown");
    }

    @Override
    public void onUserEvent(Object event) {
        ConnLogger.info(tag, "onUserEvent: " + event);
    }
}
