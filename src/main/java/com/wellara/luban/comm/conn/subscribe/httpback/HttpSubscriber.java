/*
 * Polls an HTTP backup endpoint every 3 seconds for messages on one subscription while a
 * Connection is attached. subscribe stores the connection and a UniqueHelper, cancels any pending
 * poll and schedules the first one. Each poll builds a subscribe packet, sends it through
 * HttpBackSender, decodes the reply into packets for Connection.onReceiveMsg, reports the result
 * as an HttpBackMsgCountEvent and schedules the next poll. A generation counter, raised under the
 * object lock by cancelSubscribe, keeps a poll that was already running from restarting the chain.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import android.os.SystemClock;
import android.text.TextUtils;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.action.unique.UniqueHelper;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.xid.XidOutboundInterceptor;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.codec.common.InKeConnPacketCodec;
import com.wellara.luban.comm.conn.core.codec.common.UnzipBodyHelper;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacketProbe;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.core.util.uniq.IdUnique;
import com.wellara.luban.comm.conn.subscribe.ISubscriber;
import com.wellara.luban.comm.conn.subscribe.SubscribeRequest;
import com.wellara.luban.comm.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.luban.comm.facade.config.ConnTimeManager;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.base.Consumer;

/**
 * http 备份订阅实现
 */
public class HttpSubscriber extends ISubscriber {
    private static final String TAG = "HttpSubscriber";
    private final ScheduledExecutorService mScheduler;
    private volatile Connection mConnection;
    private volatile Future<?> mDelayCheckFuture;
    private volatile Future<?> mNextRequest = null;
    /**
     * A poll reads this when it starts and reschedules itself only if the value is unchanged, so a
     * poll in flight during cancelSubscribe ends the chain.
     */
    private volatile int mGeneration = 0;
    private volatile UniqueHelper mUniqueHelper;

    private final UnzipBodyHelper mUnzipBody = new UnzipBodyHelper();
    private final InKePacketProbe mPacketProbe = new InKeConnPacketProbe();
    private final XidOutboundInterceptor mXidInterceptor = new XidOutboundInterceptor();

    public HttpSubscriber(String subscribeID) {
        super(subscribeID);
        mScheduler = ConfigurationManager.getConfig().executorService();
    }

    @Override
    public void subscribe(Connection connection, Callback callback) {
        mConnection = connection;
        IdUnique unique = connection.getUnique();
        mUniqueHelper = new UniqueHelper(unique);
        // Cancelling first means calling subscribe again cannot leave two polling chains running
        // side by side.
        cancelSubscribe();
        delaySubscribe();
        Callback.callSuccess(callback, null);
    }

    @Override
    public void unsubscribe(Callback callback) {
        if (mConnection == null) {
            Callback.callFailed(callback, -1, new InkeConnException("no connection obj, has been unsubscribed?"), null);
            return;
        }
        mUniqueHelper = null;
        // With the connection cleared, any poll already queued or running returns at its null
        // check instead of sending.
        mConnection = null;
        cancelSubscribe();
        Callback.callSuccess(callback, null);
    }

    public void cancelSubscribe() {
        ConnLog.i(TAG, "cancelSubscribe, subscribeID = " + mSubscribeId);
        // The increment and the reschedule check in the finally block share this lock. Either the
        // poll sees the new generation, or its future is stored in mNextRequest before
        // cancelFuture reads it below.
        synchronized (this) {
            mGeneration++;
        }
        ConnUtils.cancelFuture(mDelayCheckFuture);
        ConnUtils.cancelFuture(mNextRequest);
    }

    private void delaySubscribe() {
        ConnLog.i(TAG, "delaySubscribe, subscribeID = " + mSubscribeId);
        mDelayCheckFuture = mScheduler.schedule(this::subscribePeriodically, 3, TimeUnit.SECONDS);
    }

    private void subscribePeriodically() {
        // Captured before any blocking work, so the finally block can tell whether a cancel
        // happened during the send.
        int generation = mGeneration;
        String id = mSubscribeId;
        Connection connection = mConnection;
        if (connection == null) {
            ConnLog.d(TAG, "is cancel, subscribeID = " + id);
            return;
        }
        if (connection.isShutdown()) {
            ConnLog.d(TAG, "conn hasShutdown, subscribeID = " + id);
            return;
        }
        if (!ConnUtils.isNetworkConnected(ConfigurationManager.getAppContext())) {
            ConnLog.d(TAG, "no network, subscribeID = " + id);
            // This retry, like the empty-address one below, returns before the try block and skips
            // the generation check.
            mNextRequest = mScheduler.schedule(this::subscribePeriodically, 3, TimeUnit.SECONDS);
            return;
        }

        String httpAddr = HttpBackManager.get();
        if (TextUtils.isEmpty(httpAddr)) {
            ConnLog.w(TAG, "single_backup_uri is empty, subscribeID = " + id);
            mNextRequest = mScheduler.schedule(this::subscribePeriodically, 3, TimeUnit.SECONDS);
            return;
        }
        ConnLog.d(TAG, String.format(Locale.US, "SolroNor -> single_backup_uri = %s, subscribeID = %s", httpAddr, id));

        long begin = SystemClock.elapsedRealtime();
        try {
            byte[] bytes = buildSubscribeMsg(connection, SubscribeRequest.ACTION_SUBSCRIBE);
            int readTimeOut = ConnTimeManager.HttpBackReadTimeout.get();
            int connTimeOut = ConnTimeManager.HttpBackConnTimeout.get();
            byte[] rspBytes = HttpBackSender.send(readTimeOut, connTimeOut, httpAddr, bytes);
            long cost = SystemClock.elapsedRealtime() - begin;
            // Read again because unsubscribe may have cleared the connection while send was
            // blocking. If it did, the reply is dropped.
            connection = mConnection;
            if (connection == null || connection.isShutdown()) {
                return;
            }
            try {
                ConnLog.d(TAG, String.format(Locale.US, "success = %d, subscribeID = %s", bytes.length, mSubscribeId));
                // Decode errors are absorbed inside decode. This inner catch only covers what
                // follows, so a failure here is never reported as a failed send.
                int msgCount = decode(rspBytes, connection::onReceiveMsg);
                connection.fireUserEvent(new HttpBackMsgCountEvent(true, msgCount, "", cost));
            } catch (Exception e) {
                ConnLog.e(TAG, "解析回执消息失败, subscribeID = " + mSubscribeId, e);
            }
        } catch (Exception e) {
            // Reached when building or sending fails. The event carries the exception message and
            // the time elapsed since begin.
            connection.fireUserEvent(new HttpBackMsgCountEvent(false, 0, e.getMessage(), SystemClock.elapsedRealtime() - begin));
            ConnLog.w(TAG, String.format(Locale.US, "http 备份失败 error = %s, subscribeID = %s", e.getMessage(), id));
        } finally {
            synchronized (this) {
                // Only a poll whose generation still matches starts the next one, 3 seconds later.
                if (generation == mGeneration) {
                    mNextRequest = mScheduler.schedule(this::subscribePeriodically, 3, TimeUnit.SECONDS);
                }
            }
        }
    }

    /**
     * Reads packets while the probe reports a positive size, unzips each one and passes it on. It
     * returns the number read before the first failure. For example, if the second packet fails to
     * decode, the first has already been delivered and the result is 1.
     */
    private int decode(byte[] rspBytes, Consumer<InKeConnPacket> consumer) {
        ByteBuffer buffer = ByteBuffer.wrap(rspBytes);
        int count = 0;
        try {
            while (mPacketProbe.probePacketSize(buffer) > 0) {
                InKeConnPacket message = InKeConnPacketCodec.readBytes(buffer);
                count++;
                mUnzipBody.unzipBody(message);
                ConnLog.d(TAG, String.format("http备份成功, subscribeID = %s, msg = %s", mSubscribeId, message));
                consumer.accept(message);
            }
        } catch (Exception ignore) {
            // stop at the first packet that cannot be decoded; keep the count so far
        }
        return count;
    }

    /**
     * Builds the request packet for this subscription and action, then serialises it after the XID
     * interceptor has processed it.
     */
    private byte[] buildSubscribeMsg(Connection conn, UInt16 action) {
        SubscribeRequest subscribe = SubscribeRequest.build(mSubscribeId);
        InKeConnPacket request = subscribe.buildSubscribeMsg(conn, action);
        UniqueHelper uniqueHelper = mUniqueHelper;
        // mUniqueHelper is null after unsubscribe, and then the local max id is not added.
        if (uniqueHelper != null) {
            uniqueHelper.addLocalMaxId(request);
        }
        return InKeConnPacketCodec.toBytes(mXidInterceptor.intercept(request));
    }

}
