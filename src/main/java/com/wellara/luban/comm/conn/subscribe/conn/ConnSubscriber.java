/*
 * Subscribes one subscription id on the active channels of a connection, gives the caller a single
 * combined result, and subscribes again on channels that join the pool later. The public subscribe
 * stores the connection, registers the pool observer and fans out one request per channel. Each
 * channel either sends at once when logged in or waits for login through a status observer. The
 * public unsubscribe clears the stored connection first and then sends an unsubscribe packet on
 * every channel in the pool. Start, result and timeout events are also fired on the connection as
 * user events.
 */
package com.wellara.luban.comm.conn.subscribe.conn;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelResponseCallback;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.pool.InKeConnChannelPool;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.subscribe.ISubscriber;
import com.wellara.luban.comm.conn.subscribe.SubscribeRequest;
import com.wellara.luban.comm.conn.subscribe.event.StartSubscribeEvent;
import com.wellara.luban.comm.conn.subscribe.event.StartUnSubscribeEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeTimeoutEvent;
import com.wellara.luban.comm.conn.subscribe.event.UnsubscribeTimeoutEvent;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ConnSubscriber extends ISubscriber {

    private static final String TAG = "ConnSubscriber";
    /**
     * Non-null from subscribe until unsubscribe clears it; a null here tells pending login waits
     * and pool-triggered resubscribes that they must stop. Volatile so that callbacks on other
     * threads see the clear.
     */
    private volatile Connection mConnection;

    public ConnSubscriber(String subscribeId) {
        super(subscribeId);
    }

    @Override
    public synchronized void subscribe(Connection connection, final Callback callback) {
        mConnection = connection;

        InKeConnChannelPool pool = connection.getChannelPool();
        pool.addObserver(mSubscribeWhenChannelAdded);

        // Only active channels are targeted here, unlike unsubscribe, which walks every channel in
        // the pool.
        Collection<InKeConnChannel> allActivities = pool.getAllActive().values();
        final int channelCount = allActivities.size();
        if (channelCount == 0) {
            Callback.callFailed(callback, 2002, new InkeConnException("no active channel now, retry later..."), null);
            return;
        }
        final AtomicBoolean hasSuccess = new AtomicBoolean(false);
        final AtomicInteger finishedCount = new AtomicInteger(0);
        // A set, so identical failure texts from several channels collapse into one entry in the
        // final message.
        final CopyOnWriteArraySet<String> failedMsg = new CopyOnWriteArraySet<>();
        for (final InKeConnChannel channel : allActivities) {
            if (channel != null) {
                subscribe(channel, SubscribeRequest.ACTION_SUBSCRIBE, new Callback() {

                    @Override
                    public void onFail(int code, Throwable t, JSONObject rsp) {
                        failedMsg.add(String.format("code=%s, cause=%s, rsp=%s", code, t, rsp));
                        if (!hasSuccess.get() && finishedCount.incrementAndGet() == channelCount) {
                            Callback.callFailed(callback, -1, new InkeConnException(failedMsg + ", retry later..."), null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject rsp) {
                        finishedCount.incrementAndGet();
                        if (hasSuccess.compareAndSet(false, true)) {
                            Callback.callSuccess(callback, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the stored connection rather than a parameter so that a call made after unsubscribe
     * fails instead of sending. When the channel is not yet logged in, an observer waits for
     * either login or close, and isFuncCalled lets exactly one of login, close or the recheck
     * below complete the callback.
     */
    private void subscribe(final InKeConnChannel channel, final UInt16 action, final Callback callback) {
        Connection connection = mConnection;
        if (connection == null) {
            Callback.callFailed(callback, -1, new InkeConnException("no connection obj, has been unsubscribed?"), null);
            return;
        }
        if (connection.isShutdown()) {
            Callback.callFailed(callback, 2002, new InkeConnException("this connection has been shutdown"), null);
            return;
        }
        if (channel.isLoginSuccess()) {
            subscribeOnLoginState(connection, channel, action, callback);
        } else {
            final AtomicBoolean isFuncCalled = new AtomicBoolean(false);
            final InKeConnChannelStatusObserver o = new InKeConnChannelStatusObserver() {
                @Override
                public void onChannelClose(InKeChannelCloseEvent event) {
                    channel.unregisterStatusObserver(this);
                    if (isFuncCalled.compareAndSet(false, true)) {
                        Callback.callFailed(callback, -1, new InkeConnException("subscribe is failed, because channel is closed"), null);
                    }
                }

                @Override
                public void onLoginSuccess(LoginResultEvent event) {
                    channel.unregisterStatusObserver(this);
                    if (isFuncCalled.compareAndSet(false, true)) {
                        // Read again because unsubscribe may have cleared or the connection may
                        // have shut down while this channel was still logging in.
                        Connection connection = mConnection;

                        if (connection != null && !connection.isShutdown()) {
                            subscribeOnLoginState(connection, channel, action, callback);
                        } else {
                            Callback.callFailed(callback, -1, new InkeConnException("subscribe is canceled, because unsubscribe called"), null);
                        }
                    }
                }
            };
            channel.registerStatusObserver(o);
            //此处为避免登录成功后，添加观察者失败，漏回调
            if (channel.isLoginSuccess() && isFuncCalled.compareAndSet(false, true)) {
                // This path won the flag, so the observer is removed here because no further
                // status events are needed.
                channel.unregisterStatusObserver(o);
                subscribeOnLoginState(connection, channel, action, callback);
            }
        }
    }

    /**
     * Sends the packet with the configured timeout and turns the channel's response callbacks into
     * Callback results. Only responses whose cmd is SUBSCRIBE are acted on; other packets are
     * ignored. The start time feeds the elapsed milliseconds reported in the result event.
     */
    private void subscribeOnLoginState(final Connection connection, final InKeConnChannel channel, final UInt16 action, final Callback callback) {
        final long start = ConnUtils.nowInMills();
        long timeout = getSubscribeTimeoutMills();

        InKeConnPacket msg = buildSubscribeMsg(connection, mSubscribeId, action);
        ConnLog.i(TAG, String.format("subscribe start: subscribeID = %s, action = %s", mSubscribeId, action));
        channel.sendWithResponse(msg, timeout, new InKeChannelResponseCallback() {
            @Override
            public void onFailed(int code, String message) {

                Callback.callFailed(callback, code, new InkeConnException(message), null);
            }

            @Override
            public void onSendSuccess() {

                ConnLog.d(TAG, String.format(Locale.US, "subscribe outbound success, subscribeID = %s, action = %s", mSubscribeId, action));
            }

            @Override
            public void onResponse(InKeConnPacket packet) {
                if (Cmd.SUBSCRIBE.equals(packet.cmd)) {
                    boolean isSuccess = ConnUtils.isSuccess(packet);
                    if (isSuccess) {
                        Callback.callSuccess(callback, null);
                        ConnLog.i(TAG, String.format("subscribe success (action = %s), prepared for business. Oh Ye!, subscribeID = %s", action, mSubscribeId));
                    } else {
                        // 3002 marks a reply the server itself rejected, as opposed to send
                        // failures, which pass the channel's own code through.
                        Callback.callFailed(callback, 3002, new InkeConnException("服务端错误:" + packet.rescode), null);
                        ConnLog.e(TAG, String.format(Locale.US, "subscribe fail, back msg = %s", packet));
                    }

                    ConnSocketAddress address = channel.getAddress();
                    // Fired for both outcomes, after the caller's callback, with elapsed time
                    // computed as now minus start.
                    connection.fireUserEvent(new SubscribeResultEvent(action, isSuccess, packet.rescode, ConnUtils.nowInMills() - start, mSubscribeId, channel.getType(), address.ip, String.valueOf(address.port)));
                }
            }

            @Override
            public void onResponseTimeout() {

                ConnLog.w(TAG, String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s", mSubscribeId, action));
                // Timeout uses code 1001 and, unlike the other failures here, passes an empty
                // JSONObject as the response.
                Callback.callFailed(callback, 1001, new InkeConnException("订阅消息发送超时"), new JSONObject());
                connection.fireUserEvent(new SubscribeTimeoutEvent(timeout, channel.getType(), channel.getAddress()));
            }
        });
        // Fired after sendWithResponse has been called, so the start event follows the hand-off of
        // the packet.
        connection.fireUserEvent(new StartSubscribeEvent(mSubscribeId, channel.getType()));
    }


    @Override
    public synchronized void unsubscribe(final Callback callback) {
        Connection connection = mConnection;

        if (connection == null) {
            Callback.callFailed(callback, -1, new InkeConnException("no subscribe"), null);
            return;
        }
        if (connection.isShutdown()) {
            Callback.callFailed(callback, -1, new InkeConnException("connection is shutdown"), null);
            return;
        }

        // Must happen before the packets go out, so that a channel added or logging in meanwhile
        // does not subscribe again.
        mConnection = null;
        InKeConnChannelPool pool = connection.getChannelPool();
        // The same observer instance added in subscribe is removed, which is why it is held in a
        // final field.
        pool.removeObserver(mSubscribeWhenChannelAdded);

        Collection<InKeConnChannel> channels = pool.getAll().values();
        final int channelCount = channels.size();
        if (channelCount == 0) {
            Callback.callSuccess(callback, null);
            return;
        }
        final AtomicInteger finishedCount = new AtomicInteger(0);

        for (final InKeConnChannel channel : channels) {
            if (channel != null) {
                unsubscribeOnConnectionUsable(connection, channel, new Callback() {

                    @Override
                    public void onFail(int code, Throwable cause, JSONObject rsp) {

                        finishedCount.incrementAndGet();
                        Callback.callFailed(callback, -1, new InkeConnException("has channel unsubscribe failed, retry later..."), null);
                    }

                    @Override
                    public void onSuccess(JSONObject rsp) {
                        if (finishedCount.incrementAndGet() == channelCount) {
                            Callback.callSuccess(callback, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes the connection as a parameter because the stored one is already null by now. Unlike
     * subscribe, it does not wait for login: a channel that has not logged in fails at once with
     * 2004.
     */
    private void unsubscribeOnConnectionUsable(Connection connection, final InKeConnChannel channel, final Callback callback) {
        if (!channel.isLoginSuccess()) {
            Callback.callFailed(callback, 2004, new InkeConnException("this channel has not logged in"), null);
            return;
        }

        final long start = ConnUtils.nowInMills();
        long timeout = getSubscribeTimeoutMills();

        InKeConnPacket msg = buildSubscribeMsg(connection, mSubscribeId, SubscribeRequest.ACTION_UN_SUBSCRIBE);

        ConnLog.d(TAG, String.format(Locale.US, "unSubscribe outbound send, subscribeID = %s", mSubscribeId));

        channel.sendWithResponse(msg, timeout, new InKeChannelResponseCallback() {
            @Override
            public void onFailed(int code, String message) {
                ConnLog.e(TAG, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s, msg = %s", mSubscribeId, message));
                Callback.callFailed(callback, code, new InkeConnException(message), null);
            }

            @Override
            public void onSendSuccess() {
                ConnLog.d(TAG, String.format(Locale.US, "unSubscribe outbound success, subscribeID = %s", mSubscribeId));
            }

            @Override
            public void onResponse(InKeConnPacket packet) {
                // As in subscribe, the reply is matched by the SUBSCRIBE cmd. Here the result
                // event is fired before the callback runs.
                if (Cmd.SUBSCRIBE.equals(packet.cmd)) {
                    boolean success = ConnUtils.isSuccess(packet);
                    ConnSocketAddress address = channel.getAddress();
                    connection.fireUserEvent(new SubscribeResultEvent(SubscribeRequest.ACTION_UN_SUBSCRIBE, success, packet.rescode, ConnUtils.nowInMills() - start, mSubscribeId, channel.getType(), address.ip, String.valueOf(address.port)));
                    if (success) {
                        callback.onSuccess(null);
                    } else {
                        // 3004 is the unsubscribe counterpart of the 3002 server-rejection code
                        // used when subscribing.
                        callback.onFail(3004, new InkeConnException("服务端错误:" + packet.rescode), null);
                    }
                }
            }

            @Override
            public void onResponseTimeout() {
                ConnLog.w(TAG, String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", mSubscribeId));
                // Same 1001 timeout code as subscribe, but with a null response object.
                Callback.callFailed(callback, 1001, new InkeConnException("unsubscribe response timeout"), null);
                connection.fireUserEvent(new UnsubscribeTimeoutEvent(timeout, channel.getType(), channel.getAddress()));
            }
        });

        connection.fireUserEvent(new StartUnSubscribeEvent(mSubscribeId, channel.getType()));
    }

    /**
     * Both subscribe and unsubscribe packets come from here, and only the action differs
     * (subscribe, resubscribe or unsubscribe).
     */
    private InKeConnPacket buildSubscribeMsg(Connection connection, String subscribeId, UInt16 action) {
        return SubscribeRequest.build(subscribeId).buildSubscribeMsg(connection, action);
    }

    /**
     * Read from the configuration on every request, so a changed setting applies to the next send.
     */
    private long getSubscribeTimeoutMills() {
        return ConfigurationManager.getConfig().getSubscribeTimeoutInMills();
    }

    /**
     * Resubscribes each channel added to the pool with the resubscribe action and a null callback,
     * so its outcome is visible only through the fired events. It stops taking effect once
     * unsubscribe has cleared the stored connection.
     */
    private final InKeConnChannelPool.InKeConnChannelPoolObserver mSubscribeWhenChannelAdded = new InKeConnChannelPool.InKeConnChannelPoolObserver() {

        @Override
        public void onChannelAdded(InKeConnChannel channel) {
            // a newly added channel gets subscribed again
            subscribe(channel, SubscribeRequest.ACTION_RESUBSCRIBE, null);
        }
    };
}
