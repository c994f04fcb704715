/*
 * Measures how long the connect, handshake and login phases of a TCP ping connection took by
 * observing a connection channel's state events, and copies those durations into a report on
 * request. bind attaches it to one channel at a time, each callback overwrites its phase's cost,
 * and getPingCost reads the current values.
 */
package com.wellara.luban.tcpping.cost;

import com.wellara.luban.tcpping.callback.TcpPingReport;
import com.wellara.luban.tcpping.conn.TcpPingConnectionChannel;
import com.wellara.luban.tcpping.conn.obs.ConnStateObserver;

public class TcpPingCostInspector implements ConnStateObserver {

    /**
     * Volatile because the observer callbacks write these while getPingCost may read them from
     * another thread; each starts at 0 and holds its phase's last reported cost.
     */
    private volatile long tcpConnectCost = 0;
    private volatile long tcpHandshakeCost = 0;
    private volatile long tcpLoginCost = 0;
    private TcpPingConnectionChannel mConnectionChannel;

    /**
     * Takes a snapshot of the three phase costs at call time, so a phase that has not reported yet
     * shows 0.
     */
    public TcpPingReport.TcpPingReportData getPingCost(long packetSize, long optionId) {
        TcpPingReport.TcpPingReportData result = new TcpPingReport.TcpPingReportData();
        result.packetSize = packetSize;
        result.tcpRequestCost = optionId;
        result.tcpLoginCost = tcpLoginCost;
        result.tcpHandshakeCost = tcpHandshakeCost;
        result.tcpConnectCost = tcpConnectCost;
        return result;
    }

    /**
     * The new channel is registered before the old one is detached. Detaching resets all three
     * costs to 0, so a report taken after a rebind does not carry durations from the previous
     * channel.
     */
    public void bind(TcpPingConnectionChannel connectionChannel){
        connectionChannel.addStatusObserver(this);
        unbind(mConnectionChannel);
        mConnectionChannel = connectionChannel;
    }

    public void unbind(){
        unbind(mConnectionChannel);
    }

    private void unbind(TcpPingConnectionChannel connectionChannel){
        if(connectionChannel != null){
            connectionChannel.removeStatusObserver(this);
            tcpConnectCost = 0;
            tcpHandshakeCost = 0;
            tcpLoginCost = 0;
        }
    }

    /**
     * Success, cancel, failure and timeout all write the same field, so it holds the duration of
     * whichever connect attempt ended last, whatever its outcome.
     */
    @Override
    public void onConnectSuccess(String host, int port, long cost) {
        tcpConnectCost = cost;
    }

    @Override
    public void onConnectCanceled(String host, int port, long cost) {
        tcpConnectCost = cost;
    }

    @Override
    public void onConnectFailed(Throwable error, long cost) {
        tcpConnectCost = cost;
    }

    @Override
    public void onConnectTimeout(Throwable error, long cost) {
        tcpConnectCost = cost;
    }

    @Override
    public void onHandshakeSuccess(long optionId, long cost) {
        tcpHandshakeCost = cost;
    }

    @Override
    public void onHandshakeFailed(long optionId, long cost) {
        tcpHandshakeCost = cost;
    }

    @Override
    public void onHandshakeCancel(long optionId, long cost) {
        tcpHandshakeCost = cost;
    }

    @Override
    public void onHandshakeTimeout(long cost) {
        tcpHandshakeCost = cost;
    }

    @Override
    public void onLoginSuccess(long cost) {
        tcpLoginCost = cost;
    }

    @Override
    public void onLoginFailed(long cost) {
        tcpLoginCost = cost;
    }

    @Override
    public void onLoginCancel(long cost) {
        tcpLoginCost = cost;
    }

    @Override
    public void onLoginTimeout(long cost) {
        tcpLoginCost = cost;
    }
}
