/*
 * Sends a heartbeat packet on a fixed schedule from connect start until shutdown, and turns each
 * heartbeat reply into a HeartbeatEvent on the connection. startHeartbeat and stopHeartbeat are
 * synchronized, so only one scheduled task exists at a time. lastAckTime is set when a write
 * succeeds and read when a reply arrives, so the reported rtt is the time since the latest
 * successful send. Other listener callbacks are passed on through ChannelEvents.
 */
package app.conn.heartbeat;

import com.wellara.conn.core.uint.UInt16;

import app.connection2.Connection;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import net.calnovan.ConnLogger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static app.connection.ConnectionManager.getScheduler;
import static app.net.protocol.ChannelEvents.notifyChannelActive;
import static app.net.protocol.ChannelEvents.notifyChannelInactive;
import static app.net.protocol.ChannelEvents.notifyConnectCanceled;
import static app.net.protocol.ChannelEvents.notifyConnectFailed;
import static app.net.protocol.ChannelEvents.notifyConnectSuccess;
import static app.net.protocol.ChannelEvents.notifyExceptionCaught;
import static app.net.protocol.ChannelEvents.notifyUserEvent;
import static net.calnovan.NetUtils.now;

/**
 * 处理发送心跳, 并处理心跳回应, 计算好和服务端的时延
 */
public class HeartbeatHandler implements ChannelListener {
    public final Connection conn;
    /**
     * Period of the heartbeat task in seconds; scheduleAtFixedRate requires it to be positive.
     */
    public final long intervalSeconds;
    public final UInt16 heartbeatCommand;
    /**
     * Non-null exactly while a task is scheduled; it is changed only inside the synchronized start
     * and stop methods.
     */
    public volatile ScheduledFuture<?> heartbeatTask;
    /**
     * Starts at construction time, so a reply that comes before any successful send is measured
     * from then.
     */
    public volatile long lastAckTime = now();

    public HeartbeatHandler(Connection conn, long intervalSeconds, UInt16 heartbeatCommand) {
        this.conn = conn;
        this.intervalSeconds = intervalSeconds;
        this.heartbeatCommand = heartbeatCommand;
    }

    /**
     * Idempotent: while a task exists, a further call keeps it. The first send comes after 2
     * seconds, then one every intervalSeconds.
     */
    public final synchronized void startHeartbeat() {
        if (this.heartbeatTask != null) {
            return;
        }

        this.heartbeatTask = getScheduler().scheduleAtFixedRate(this::sendHeartbeat, 2, intervalSeconds, TimeUnit.SECONDS);
    }

    public final synchronized void stopHeartbeat() {
        ConnLogger.warn("Heartbeat", "stop heartbeat, conn:" + this.conn);

        if (this.heartbeatTask != null) {
            // cancel(true) may interrupt a send in progress; clearing the field lets a later
            // onConnectStart schedule again.
            this.heartbeatTask.cancel(true);
            this.heartbeatTask = null;
        }
    }

    @Override
    public void onChannelActive() {
        notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        notifyChannelInactive(this);
    }

    @Override
    public void onChannelRead(Packet pkt) {
        if (pkt.cmd.equals(this.heartbeatCommand)) {
            ConnLogger.warn("Heartbeat", "接收到心跳回包: " + pkt.resultCode);
            // Example: a write that succeeded at 5000 and a reply read at 5060 give an rtt of 60.
            this.conn.handleUserEvent(new HeartbeatEvent(now() - this.lastAckTime));
        }
    }

    @Override
    public void onConnectCanceled(Address addr, long duration) {
        notifyConnectCanceled(this, addr, duration);
    }

    @Override
    public void onConnectFailed(Throwable tr, long duration) {
        notifyConnectFailed(this, tr, duration);
    }

    /**
     * Heartbeats start when connecting begins, not on success, and this callback is not forwarded
     * to ChannelEvents.
     */
    @Override
    public void onConnectStart() {
        startHeartbeat();
    }

    @Override
    public void onConnectSuccess(Address addr, long duration) {
        notifyConnectSuccess(this, addr, duration);
    }

    @Override
    public void onExceptionCaught(Throwable tr) {
        notifyExceptionCaught(this, tr);
    }

    @Override
    public void onUserEvent(Object evt) {
        notifyUserEvent(this, evt);
    }

    @Override
    public void onShutdown() {
        stopHeartbeat();
    }

    public final void sendHeartbeat() {
        ConnLogger.info("Heartbeat", "发送心跳, conn:" + this.conn);
        // The packet carries only the command, with no body.
        Packet packet = this.conn.createPacket(heartbeatCommand);
        this.conn.write(packet, new Connection.SendCallback() {
            @Override
            public void onFail(int code, Throwable cause) {
                ConnLogger.error("Heartbeat", "send heartbeat failed, code: " + code, cause);
            }

            @Override
            public void onSuccess() {
                ConnLogger.warn("Heartbeat", "send heartbeat success");
                // Written on the write callback's thread; the field is volatile so onChannelRead
                // sees the new value.
                HeartbeatHandler.this.lastAckTime = now();
            }
        });
    }
}
