/*
 * Sends a periodic heartbeat request over one channel and turns each reply or missed reply into an
 * event on that channel. startHeartbeat schedules sendHeartbeat on the shared executor, and
 * stopHeartbeat cancels it. Both are synchronized and keyed on heartbeatFuture, so a second start
 * does nothing until a stop. Each tick registers a response callback that measures round-trip time
 * from the send. It dispatches HeartbeatEvent for a reply carrying the heartbeat command, or
 * HeartbeatTimeoutEvent when none arrives. Every callback reads mChannel again, so nothing is
 * dispatched after detach.
 */
package com.wellara.luban.comm.conn.conn.channel.action.heartbeat;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelResponseCallback;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.heartbeat.event.HeartbeatEvent;
import com.wellara.luban.comm.conn.conn.channel.action.heartbeat.event.HeartbeatTimeoutEvent;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HeartBeat {
    private static final String  TAG               = "Heartbeat";
    /**
     * Response timeout in milliseconds handed to sendWithResponse for every heartbeat.
     */
    private static final long    HEARTBEAT_TIMEOUT = 15000L;
    private static final UInt16 CMD               = Cmd.HEART_BEAT_USER_CONNECTION;


    private InKeConnChannel           mChannel;
    /**
     * Null means no schedule is active; it is only written under the instance lock in
     * startHeartbeat and stopHeartbeat.
     */
    private volatile ScheduledFuture<?> heartbeatFuture;

    public static HeartBeat attach(InKeConnChannel channel) {
        return new HeartBeat(channel);
    }

    public HeartBeat(InKeConnChannel channel) {
        mChannel = channel;
    }

    /**
     * Stops the schedule before clearing the channel so no new tick starts; a tick already running
     * sees the null through its local copy and returns.
     */
    public void detach() {
        stopHeartbeat();
        mChannel = null;
    }

    public synchronized void startHeartbeat() {
        if (heartbeatFuture != null) {
            return;
        }
        ConnLog.d(TAG, getLogContent("start heartbeat"));

        ConnectionConfiguration configuration = ConfigurationManager.getConfig();

        // First beat after 2 seconds, then at a fixed rate of heartbeatPeriodInSec seconds from
        // the configuration.
        heartbeatFuture = configuration.executorService().scheduleAtFixedRate(this::sendHeartbeat,
                2L, configuration.heartbeatPeriodInSec, TimeUnit.SECONDS);
    }

    public synchronized void stopHeartbeat() {
        if (heartbeatFuture != null) {
            ConnLog.d(TAG, getLogContent("stop heartbeat"));
            // Passing true interrupts a tick that is running at that moment.
            heartbeatFuture.cancel(true);
            // Clearing the field lets a later startHeartbeat schedule again.
            heartbeatFuture = null;
        }
    }

    private void sendHeartbeat() {
        // The local copy keeps a concurrent detach from nulling the channel between the check and
        // the send.
        InKeConnChannel channel = mChannel;
        if (channel == null) {
            return;
        }
        ConnLog.i(TAG, getLogContent("发送心跳"));

        channel.sendWithResponse(CMD, null, HEARTBEAT_TIMEOUT, new InKeChannelResponseCallback() {
            // Set when the callback is built and set again in onSendSuccess, so rtt counts from
            // the actual write: built at 1000, sent at 1005, reply at 1065 gives rtt 60.
            private volatile long sendTime = ConnUtils.nowInMills();

            @Override
            public void onResponse(InKeConnPacket packet) {
                InKeConnChannel inKeConnChannel = mChannel;
                // Replies for other commands, or replies arriving after detach, produce no event.
                if (inKeConnChannel != null && CMD.equals(packet.cmd)) {
                    long rtt = ConnUtils.nowInMills() - sendTime;
                    ConnLog.i(TAG, getLogContent(String.format("接收到心跳回包: rtt=%s, code=%s", rtt, packet.rescode)));
                    inKeConnChannel.dispatchUserEvent(new HeartbeatEvent(rtt, inKeConnChannel.getType()));
                }
            }

            @Override
            public void onResponseTimeout() {
                InKeConnChannel inKeConnChannel = mChannel;
                // Reports the elapsed time since sendTime rather than the constant
                // HEARTBEAT_TIMEOUT.
                long timeout = ConnUtils.nowInMills() - sendTime;
                if (inKeConnChannel != null) {
                    inKeConnChannel.dispatchUserEvent(new HeartbeatTimeoutEvent(timeout, inKeConnChannel.getType(), inKeConnChannel.getAddress()));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure is only logged; the next scheduled tick sends again.
                ConnLog.e(TAG, getLogContent(String.format("send heartbeat failed, code:%s, msg:%s", code, msg)));
            }

            @Override
            public void onSendSuccess() {
                ConnLog.d(TAG, getLogContent("send heartbeat success"));
                sendTime = ConnUtils.nowInMills();
            }
        });

    }


    /**
     * Prefixes log lines with the channel id, or "null" once detached.
     */
    private String getLogContent(String msg) {
        InKeConnChannel channel = mChannel;
        return String.format("[%s] %s", channel == null ? "null" : channel.getId(), msg);
    }
}
