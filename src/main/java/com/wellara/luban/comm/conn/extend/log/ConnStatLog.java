/*
 * Connection state observer that only logs: it counts connect attempts, successful connects and
 * received packets, and stamps times so later callbacks can log elapsed durations. onConnectStart
 * stamps lastConnectTime and counts an attempt, onConnectSuccess stamps connectedTime and
 * activeTime and counts a success, the first onReceiveMsg and onConnectionInactive log time since
 * those stamps, and onShutdown logs the totals.
 */
package com.wellara.luban.comm.conn.extend.log;

import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectCancelResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectSuccessResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.List;

public class ConnStatLog implements ConnStateObserver {
    private final String tag;

    public ConnStatLog(String tag) {
        this.tag = tag;
    }

    /**
     * Both are set only by onConnectSuccess and keep their value across reconnects, so durations
     * are measured from the most recent success.
     */
    private long activeTime;
    private long connectedTime;
    /**
     * Counts packets over the whole life of this object and is never reset, so the first-message
     * log fires once, not once per connection.
     */
    private int receiveMsgCount = 0;

    @Override
    public synchronized void onShutdown() {
        ConnLog.i(tag, "onShutdown() called");
        ConnLog.i(tag, "stat: total receiveMsgCount: " + receiveMsgCount
                + ", totalConnectTimes: " + totalConnectTimes
                + ", successConnectTimes: " + successConnectTimes);
    }

    @Override
    public void onHandshakeStart(long startTimeInMsAfterConnected) {
    }

    @Override
    public void onHandshakeSuccess(HandshakeResultEvent event) {
        ConnLog.i(tag, "onHandshakeSuccess, uid = " + event.uid);
    }

    @Override
    public void onHandshakeFailed(HandshakeResultEvent event) {
    }

    @Override
    public void onLoginStart(long startTimeInMsAfterConnected) {
    }

    @Override
    public void onLoginSuccess(LoginResultEvent event) {
        ConnLog.i(tag, "onLoginSuccess, uid = " + event.uid);
    }

    @Override
    public void onLoginFailed(LoginResultEvent event) {
    }

    @Override
    public void onLogoutSuccess() {
        ConnLog.i(tag, "onLogoutSuccess");
    }


    /**
     * Attempt and success counters, reported together by onShutdown.
     */
    private int totalConnectTimes = 0;
    private int successConnectTimes = 0;

    // 上次连接时间
    private volatile long lastConnectTime = -1;

    @Override
    public synchronized void onConnectStart() {
        // -1 marks no earlier attempt, so the first call logs 0; attempts at 1000 and 4500 ms log
        // 3500 on the second.
        ConnLog.i(tag, "onConnectStart() called, cost since last connect: " +
                (lastConnectTime > 0 ? ConnUtils.nowInMills() - lastConnectTime : 0));
        // Stamped after logging so the gap is between consecutive attempt starts.
        lastConnectTime = ConnUtils.nowInMills();
        totalConnectTimes++;
    }

    @Override
    public void onUserEvent(Object evt) {
        ConnLog.i(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public void onConnectionInactive() {
        ConnLog.i(tag, "onChannelInActive() called");
        // activeTime is the last success stamp, so this logs how long the connection stayed up.
        ConnLog.i(tag, "active time: " + (ConnUtils.nowInMills() - activeTime) + ", receiveMsgCount: " + receiveMsgCount);
    }

    @Override
    public void onConnectSuccess(ConnectSuccessResult result, List<ConnectFailResult> failedResults) {
        connectedTime = ConnUtils.nowInMills();
        successConnectTimes++;
        activeTime = ConnUtils.nowInMills();
    }

    @Override
    public void onConnectFailed(List<ConnectFailResult> records) {
        ConnLog.i(tag, "onConnectFailed with record = " + records);
    }

    @Override
    public void onConnectCanceled(List<ConnectCancelResult> records) {
        ConnLog.i(tag, "onConnectCanceled with: record = " + records);
    }

    @Override
    public synchronized void onReceiveMsg(InKeConnPacket packet) {
        receiveMsgCount++;

        // Example: success at 2000 ms and first packet at 2300 ms log 300 for both costs, since
        // both stamps are taken together.
        if (receiveMsgCount == 1) {
            long nowInMills = ConnUtils.nowInMills();
            ConnLog.i(tag, "receive first msg, cost since connected: " + (nowInMills - connectedTime)
                    + ", cost since last active: " + (nowInMills - activeTime));
        }
        // Any rescode other than ResCode.SUCCESS is logged as an error with the whole packet; the
        // packet is still counted above.
        if (!packet.rescode.equals(ResCode.SUCCESS)) {
            ConnLog.e(tag, "收到resCode不成功的消息: " + packet);
        }
    }
}
