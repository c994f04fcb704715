/*
 * Sends PING messages of a chosen body size over a TcpPingConnectionChannel and reports each round
 * trip as a TcpPingReport. ping stores the callback, start time, size and a Timeout under the
 * message sequence number in four maps, then writes the message. Three paths can settle a pending
 * ping: a PING response routed in by the channel read observer, a write failure, or expiry of the
 * Timeout. Each path removes all four entries under pingResponseLock, and only the path that still
 * finds the callback reports, so a ping is reported at most once. ping relies on open having run,
 * because the channel builds its message factory there.
 */
package com.wellara.luban.tcpping;

import android.content.Context;

import com.wellara.luban.tcpping.callback.PingCallback;
import com.wellara.luban.tcpping.callback.TcpPingReport;
import com.wellara.luban.tcpping.conn.TcpPingConnOpenCallback;
import com.wellara.luban.tcpping.conn.TcpPingConnectionChannel;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.msg.MsgCallback;
import com.wellara.luban.tcpping.conn.obs.ChannelReadObserver;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.tcpping.conn.utils.time.Timeout;
import com.wellara.luban.tcpping.cost.TcpPingCostInspector;
import com.wellara.luban.tcpping.log.TcpPingConnectionLogger;
import com.quavatro.ingkee.atom.AtomManager;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TcpPingConnection {
    private final static String TAG = "TcpPingConnection";

    private final ConnectionConfiguration mConfig;
    private final TcpPingConnectionLogger mLogger = new TcpPingConnectionLogger();
    private final TcpPingCostInspector mTcpPingCostInspector = new TcpPingCostInspector();
    private final TcpPingConnectionChannel mConnectionChannel;

    /**
     * The four maps are keyed by the int value of the message sequence number, and entries are
     * added only when ping is given a callback.
     */
    private final ConcurrentHashMap<Integer, PingCallback> mPendingPingCallbacks = new ConcurrentHashMap<Integer, PingCallback>();
    private final ConcurrentHashMap<Integer, Long> mPendingPingStartTime = new ConcurrentHashMap<Integer, Long>();
    private final ConcurrentHashMap<Integer, Long> mPendingPingPackageSize = new ConcurrentHashMap<Integer, Long>();
    private final ConcurrentHashMap<Integer, Timeout> mPendingTimeout = new ConcurrentHashMap<Integer, Timeout>();

    /**
     * Receives every message the channel reads; only PING commands are routed to onPingResponse
     * and the rest are ignored.
     */
    private final ChannelReadObserver mChannelReadObserver = (msg) -> {
        if (msg != null && Cmd.PING.equals(msg.cmd)) {
            onPingResponse(msg);
        }
    };
    /**
     * Makes removal of one sequence number's four entries atomic, so a response, a write failure
     * and a timeout racing on the same ping cannot each take part of its state.
     */
    private final Object pingResponseLock = new Object();

    /**
     * The one timeout in seconds is converted to milliseconds and used for the connect, handshake
     * and login stages alike, e.g. 5 seconds gives 5000 ms for each. The read observer and the
     * cost inspector are attached here, before any open.
     */
    public TcpPingConnection(Context context, String host, int port, long apkSession, long connectionTimeOutInSeconds) {
        int connectionTimeOutInMills = (int)(connectionTimeOutInSeconds * 1000);
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.apkSession = UInt32.of(apkSession);
        config.rsaManager = new InKeRsaManager(context);
        config.connectTimeoutInMills = connectionTimeOutInMills;
        config.handshakeTimeoutInMills = connectionTimeOutInMills;
        config.loginTimeoutInMills = connectionTimeOutInMills;
        config.host = host;
        config.port = port;
        // A lambda, so the atom parameters are read again each time the connection asks for them,
        // not captured once.
        config.atomInfoProvider = () -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson();
        config.logDelegate = mLogger;
        TcpPingConnectionChannel connectionChannel = new TcpPingConnectionChannel(config);
        connectionChannel.addChannelReadObserver(mChannelReadObserver);
        mTcpPingCostInspector.bind(connectionChannel);
        mConfig = config;
        mConnectionChannel = connectionChannel;
    }

    public void open(long uid, TcpPingConnOpenCallback callback) {
        mConnectionChannel.open(uid, callback);
    }

    /**
     * Clearing the maps means a timeout task that fires later finds no callback and returns
     * without reporting.
     */
    public void close() {
        mTcpPingCostInspector.unbind();
        mConnectionChannel.close();
        mConnectionChannel.removeChannelReadObserver(mChannelReadObserver);
        mPendingPingCallbacks.clear();
        mPendingPingStartTime.clear();
        mPendingPingPackageSize.clear();
    }

    /**
     * timeoutInSeconds bounds the whole ping, from handing the message to the channel until the
     * response arrives.
     */
    public void ping(long packageSize, long timeoutInSeconds, PingCallback callback) {
        final String host = mConfig.host;
        final int port = mConfig.port;

        mLogger.d_(TAG, String.format(Locale.ENGLISH, "tcp ping start ----> %s(:%d), package size = %d", host, port, packageSize));

        final InkeProtocol msg = mConnectionChannel.createMsg(Cmd.PING, null);
        final byte[] body = createPingBody((int)packageSize);
        msg.body = body;
        msg.bodyLength = UInt16.of(body.length);
        // The response is matched to this request by the same int value of its sequence number.
        final int mapKey = msg.seq.intValue();
        Timeout pingTimeout = null;
        // With no callback nothing is tracked and no timer runs, so the ping is sent and its
        // result only logged.
        if (callback != null) {
            pingTimeout = new Timeout(mConfig.executorService(), timeoutInSeconds, TimeUnit.SECONDS);
            mPendingPingCallbacks.put(mapKey, callback);
            mPendingPingStartTime.put(mapKey, ConnUtils.nowInMills());
            mPendingPingPackageSize.put(mapKey, packageSize);
            mPendingTimeout.put(mapKey, pingTimeout);
        }

        // Records whether the write completed, so a timeout report can tell a ping that never left
        // apart from one that got no reply.
        final AtomicBoolean outboundSuccess = new AtomicBoolean(false);

        mConnectionChannel.send(msg, new MsgCallback() {
            @Override
            public void onSuccess(JSONObject data, long costInMills) {
                outboundSuccess.set(true);
                mLogger.d_(TAG, String.format(Locale.ENGLISH, "tcp ping send outbound success ----> %s(:%d), package size = %d", host, port, packageSize));
            }

            @Override
            public void onFailed(int errorCode, Throwable cause, JSONObject data, long costInMills) {
                mLogger.e_(TAG, String.format(Locale.ENGLISH, "tcp ping failed ----> %s(:%d), package size = %d", host, port, packageSize), cause);
                if (callback != null) {
                    PingCallback pending;
                    Timeout timeout;
                    // Removing the entries first also keeps a late response or the timer from
                    // reporting this ping a second time.
                    synchronized (pingResponseLock) {
                        pending = mPendingPingCallbacks.remove(mapKey);
                        mPendingPingStartTime.remove(mapKey);
                        mPendingPingPackageSize.remove(mapKey);
                        timeout = mPendingTimeout.remove(mapKey);
                    }
                    if (timeout != null) {
                        timeout.cancel();
                    }
                    // Null when the response or the timeout already took the entry.
                    if (pending == null) {
                        return;
                    }
                    String errorMsg = "code: " + errorCode + ", cause:" + cause + ", " + getChannelErrorInfo();
                    TcpPingReport report = new TcpPingReport();
                    report.isSuccess = false;
                    report.errorCode = errorCode;
                    report.errorMsg = errorMsg;
                    // The cost passed in is the write time measured by the channel, not a round
                    // trip.
                    report.data = mTcpPingCostInspector.getPingCost(packageSize, costInMills);
                    callback.onFailed(errorCode, errorMsg, cause, report);
                }
            }
        });

        // The timer starts only after send returns; if send already failed, the failure path has
        // removed the entries and this task returns without reporting.
        if (pingTimeout != null) {
            pingTimeout.startCheck(() -> {
                PingCallback pending;
                synchronized (pingResponseLock) {
                    pending = mPendingPingCallbacks.remove(mapKey);
                    mPendingPingStartTime.remove(mapKey);
                    mPendingPingPackageSize.remove(mapKey);
                    mPendingTimeout.remove(mapKey);
                }
                if (pending == null) {
                    return;
                }

                TcpPingReport report = new TcpPingReport();
                report.isSuccess = false;
                report.errorCode = MsgCallback.CODE_PING_FAIL;
                report.errorMsg = "whole timeout: outbound success = " + outboundSuccess.get() + ", " + getChannelErrorInfo();
                // A timed-out ping is charged the full timeout as its cost, e.g. 3 seconds gives
                // 3000 ms.
                report.data = mTcpPingCostInspector.getPingCost(packageSize, timeoutInSeconds * 1000);
                callback.onFailed(MsgCallback.CODE_PING_FAIL, "", null, report);
            });
        }
    }

    /**
     * Runs on whatever thread the channel uses to dispatch read messages.
     */
    private void onPingResponse(InkeProtocol msg) {
        mLogger.d_(TAG, "tcp ping response ----> seq=" + msg.seq);
        UInt16 seq = msg.seq;
        if (seq == null) {
            return;
        }
        int seqNum = seq.intValue();
        Timeout pingTimeout;
        PingCallback callback;
        Long startTimeInMills;
        Long packageSize;
        synchronized (pingResponseLock) {
            callback = mPendingPingCallbacks.remove(seqNum);
            startTimeInMills = mPendingPingStartTime.remove(seqNum);
            packageSize = mPendingPingPackageSize.remove(seqNum);
            pingTimeout = mPendingTimeout.remove(seqNum);
        }
        // Cancelling the timer here keeps it from firing for a ping that already has its answer.
        if (pingTimeout != null) {
            pingTimeout.cancel();
        }
        // A response that arrives after the timeout or a failure has taken the entries, or one
        // with no tracked callback, is dropped here.
        if (callback != null && startTimeInMills != null && packageSize != null) {
            long responseTime = ConnUtils.nowInMills();
            // Round trip is measured from when ping stored the start time, e.g. start 1000 and
            // response at 1085 give a cost of 85 ms.
            long costInMills = responseTime - startTimeInMills;

            TcpPingReport report = new TcpPingReport();
            report.data = mTcpPingCostInspector.getPingCost(packageSize, costInMills);


            // ConnUtils.isSuccess decides from the message itself; otherwise the server's rescode
            // and text are passed on as the failure.
            if (ConnUtils.isSuccess(msg)) {
                report.isSuccess = true;
                report.errorCode = 0;
                report.errorMsg = "";

                callback.onSuccess(report);
            }
            else {
                int code = msg.rescode.intValue();
                String errorMsg = msg.text;
                report.isSuccess = false;
                report.errorCode = code;
                report.errorMsg = "failed from server: " + errorMsg;
                callback.onFailed(code, errorMsg, null, report);
            }
        }
    }

    private byte[] createPingBody(int packageSize) {
        // A negative size gives an empty body, e.g. -5 gives a length of 0.
        int bodyLen = Math.max(packageSize, 0);
        byte[] body = new byte[bodyLen];
        for (int i = 0; i < bodyLen; i++) {
            body[i] = 0;
        }
        return body;
    }

    public String getChannelErrorInfo() {
        return "channel error:" + mConnectionChannel.getCurrentError();
    }
}
