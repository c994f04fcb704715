/*
 * Keeps a connection up by asking it to reconnect. From connect start it checks once a second, and
 * it also reacts when the channel goes inactive or a TimeoutEvent arrives. report reconnects only
 * when the connection is neither connected nor shut down, while a TimeoutEvent reconnects without
 * that check. The check task is replaced on each connect start and cancelled on shutdown, both
 * under this object's lock. Callbacks other than connect start and user events go on to
 * ChannelEvents.
 */
package app.conn.monitor;

import app.connection2.Connection;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.lanmetro.TimeoutEvent;
import net.calnovan.NetUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static app.connection.ConnectionManager.getScheduler;
import static app.net.protocol.ChannelEvents.notifyChannelActive;
import static app.net.protocol.ChannelEvents.notifyChannelRead;
import static app.net.protocol.ChannelEvents.notifyConnectCanceled;
import static app.net.protocol.ChannelEvents.notifyConnectFailed;
import static app.net.protocol.ChannelEvents.notifyConnectSuccess;
import static app.net.protocol.ChannelEvents.notifyExceptionCaught;

/**
 * 管理连接的状态
 */
public class ConnWatchdog implements ChannelListener {
    public final Connection conn;

    /**
     * Only written under this object's lock; each onConnectStart cancels the previous task before
     * scheduling a new one.
     */
    public ScheduledFuture<?> checkTask;

    public ConnWatchdog(Connection conn) {
        this.conn = conn;
    }

    @Override
    public void onConnectStart() {
        synchronized (this) {
            NetUtils.cancel(checkTask);

            // First check after 1 second, then one every second until shutdown.
            checkTask = getScheduler().scheduleAtFixedRate(() -> report("routine check"), 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onShutdown() {
        synchronized (this) {
            NetUtils.cancel(checkTask);
        }
    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof TimeoutEvent) {
            // The id becomes part of the reason; for example, id 0 from the handshake timer gives
            // timeout-0.
            int timeoutId = ((TimeoutEvent) evt).id;
            this.conn.reconnect("timeout-" + timeoutId);
        }
    }

    @Override
    public void onChannelActive() {
        notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        // Goes through report, so an inactive channel after shutdown does not trigger a reconnect.
        report("channelInActive");
    }

    @Override
    public void onChannelRead(Packet pkt) {
        notifyChannelRead(this, pkt);
    }

    @Override
    public void onConnectCanceled(Address addr, long duration) {
        notifyConnectCanceled(this, addr, duration);
    }

    @Override
    public void onConnectFailed(Throwable tr, long duration) {
        notifyConnectFailed(this, tr, duration);
    }

    @Override
    public void onConnectSuccess(Address addr, long duration) {
        notifyConnectSuccess(this, addr, duration);
    }

    @Override
    public void onExceptionCaught(Throwable tr) {
        notifyExceptionCaught(this, tr);
    }

    // Reconnects unless the connection is already up or has been shut down
    public final void report(String reason) {
        if (!this.conn.isConnected() && !this.conn.isShutdown()){
            this.conn.reconnect(reason + ", " + this.conn);
        }
    }
}
