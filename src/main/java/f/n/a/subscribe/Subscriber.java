/*
 * Manages one subscription on the connection returned by the facade. subscribe() registers a
 * SolroNorSubscriber and a listener that sends a subscribe request whenever the channel becomes
 * active. unsubscribe() detaches both and registers a listener that sends an unsubscribe request.
 * Each request is a COMMAND_19460 packet whose body holds an action code and the subscribe id;
 * once the write succeeds, an in-flight flag is set and the shared timer is armed. A matching
 * reply clears the flag, cancels the timer and publishes a SubscribeResultEvent, while expiry of
 * the timer raises a TimeoutEvent instead.
 */
package f.n.a.subscribe;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.facade.InKeConnFacade;

import app.connection.ConnectionManager;
import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import app.conn.constant.CommandIds;
import net.lanmetro.DelayedScheduler;
import net.lanmetro.TimeoutEvent;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;
import app.solronor.SolroNorSubscriber;
import f.n.a.subscribe.event.SubscribeRequestEvent;
import f.n.a.subscribe.event.SubscribeResultEvent;
import f.n.a.subscribe.event.UnsubscribeRequestEvent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Subscriber implements ChannelListener {
    /**
     * Action codes written into the request body and echoed in SubscribeResultEvent: SUBSCRIBE for
     * a first send, RESUBSCRIBE after the channel has gone inactive and come back, UNSUBSCRIBE for
     * removal.
     */
    public static final UInt16 SUBSCRIBE_ACTION   = UInt16.fromInt(0x100);
    public static final UInt16 UNSUBSCRIBE_ACTION = UInt16.fromInt(0x200);
    public static final UInt16 RESUBSCRIBE_ACTION = UInt16.fromInt(0x300);

    /**
     * The identity hash keeps log lines from different Subscriber instances apart.
     */
    public final String         tag       = "Subscriber-" + System.identityHashCode(this);
    /**
     * One timer serves both subscribe and unsubscribe sends, with the connection manager's
     * heartbeat timeout in milliseconds as its delay, so a reply or shutdown seen by either
     * listener cancels it.
     */
    public final DelayedScheduler timer     = new DelayedScheduler(ConnectionManager.getScheduler(), ConnectionManager.getHeartbeatTimeout(), TimeUnit.MILLISECONDS);
    /**
     * Kept so unsubscribe() can remove it from the connection and call cancelSubscribe on it.
     */
    public volatile SolroNorSubscriber heartbeat;
    public volatile String  subscribeId;
    /**
     * Kept so unsubscribe() can detach it; otherwise a later channel activation would send a new
     * subscribe request.
     */
    public volatile ChannelListener subscribeListener;
    /**
     * Set from the write callback and cleared by a reply or by the timeout; both listeners read
     * COMMAND_19460, so these flags decide which listener, if either, handles a reply.
     */
    public volatile         boolean subscribing;
    public volatile         boolean unsubscribing;

    public Subscriber(String subscribeId) {
        this.subscribeId = subscribeId;
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    /**
     * Callers treat a null result as having no connection and return without doing anything.
     */
    public static Connection getConnection() {
        return InKeConnFacade.getInstance().getLauncher().getConnection();
    }

    //取消订阅
    public void unsubscribe() {
        //获得一个连接
        final Connection conn = getConnection();
        if (conn == null) return;

        // Both old listeners are detached before the unsubscribe listener is added, so no
        // subscribe request can follow the unsubscribe.
        if (subscribeListener != null) {
            conn.removeListener(subscribeListener);
            subscribeListener = null;
        }
        if (heartbeat != null) {
            conn.removeListener(heartbeat);
            heartbeat.cancelSubscribe();
            heartbeat = null;
        }

        // This listener stays registered until an acked reply arrives; after a nack it remains,
        // and the next onChannelActive sends the unsubscribe again.
        conn.addListener2(new ChannelListener() {
            // Set when the UnsubscribeRequestEvent raised by startUnsubscribe passes through, and
            // used for the elapsed time reported in the result.
            private long requestTime;//取消订阅开始的毫秒数

            @Override
            public void onChannelActive() {
                //通道活跃，开始执行取消订阅
                startUnsubscribe(conn);
            }

            @Override
            public void onChannelInActive() {
                ChannelEvents.notifyChannelInactive(this);
            }

            @Override
            public void onShutdown() {
                // Stops a pending timeout so no TimeoutEvent is raised after shutdown.
                Subscriber.this.timer.cancel();
            }

            @Override
            public void onUserEvent(Object event) {
                //如果是取消订阅事件就记录请求时间
                if (event instanceof UnsubscribeRequestEvent) {
                    requestTime = NetUtils.now();
                }
            }

            @Override
            public void onChannelRead(Packet packet) {
                //如果收到取消订阅结果
                if (CommandIds.COMMAND_19460.equals(packet.cmd) && Subscriber.this.unsubscribing) {
                    //已经拿到取消订阅的结果了
                    Subscriber.this.unsubscribing = false;
                    //取消计时任务
                    Subscriber.this.timer.cancel();

                    //判断取消订阅是否成功
                    final boolean acked = NetUtils.isPacketType(packet);
                    //触发收到订阅结果
                    conn.handleUserEvent(new SubscribeResultEvent(UNSUBSCRIBE_ACTION, acked, packet.resultCode, NetUtils.now() - requestTime, Subscriber.this.subscribeId));

                    // Elapsed time example: a request at 1000 ms answered at 1250 ms reports 250
                    // in the result event.
                    if (acked) {
                        //响应成功，停止取消订阅
                        ConnLogger.info(Subscriber.this.tag, "unSubscribe success, subscribeID = " + Subscriber.this.subscribeId);
                        // Only an acked reply ends the unsubscribe; the listener removes itself so
                        // later activations send nothing more.
                        conn.removeListener(this);
                    } else {
                        ConnLogger.debug(Subscriber.this.tag, String.format(Locale.US, "unSubscribe fail, back msg = %s", packet));
                    }
                }
            }

            @Override
            public void onExceptionCaught(Throwable cause) {
                ChannelEvents.notifyExceptionCaught(this, cause);
            }

            @Override
            public void onConnectStart() {
                ChannelEvents.notifyConnectStart(this);
            }

            @Override
            public void onConnectSuccess(Address address, long timeCost) {
                ChannelEvents.notifyConnectSuccess(this, address, timeCost);
            }

            @Override
            public void onConnectFailed(Throwable cause, long timeCost) {
                ChannelEvents.notifyConnectFailed(this, cause, timeCost);
            }

            @Override
            public void onConnectCanceled(Address address, long unfinishedTask) {
                ChannelEvents.notifyConnectCanceled(this, address, unfinishedTask);
            }
        });

        //已连接则直接开始取消订阅
        if (conn.isConnected()) {
            // When the channel is already up, the request goes out now rather than waiting for
            // onChannelActive.
            startUnsubscribe(conn);
        }
    }

    /**
     * The subscribe listener, unlike the unsubscribe one, is never removed by itself, so it keeps
     * resubscribing after every reconnect until unsubscribe() detaches it.
     */
    public void subscribe() {
        //获取链接
        final Connection conn = getConnection();
        if (conn == null) return;
        //添加监听
        conn.addListener2(this.heartbeat = new SolroNorSubscriber(conn, this));

        conn.addListener2(this.subscribeListener = new ChannelListener() {
            private long requestTime;
            // Becomes true on the first inactive channel and is never reset, so every later
            // activation sends RESUBSCRIBE.
            private boolean resubscribe;
            // Remembers the action of the last request sent from onChannelActive so the result
            // event reports it; the direct send in subscribe() uses SUBSCRIBE, which matches this
            // default.
            private UInt16 action = SUBSCRIBE_ACTION;

            @Override
            public void onChannelActive() {
                this.action = this.resubscribe ? RESUBSCRIBE_ACTION : SUBSCRIBE_ACTION;
                startSubscribe(conn, this.action);
            }

            @Override
            public void onChannelInActive() {
                this.resubscribe = true;
            }

            @Override
            public void onShutdown() {
                Subscriber.this.timer.cancel();
            }

            @Override
            public void onUserEvent(Object event) {
                if (event instanceof SubscribeRequestEvent) {
                    // Time is measured from the request event that startSubscribe raises after
                    // queuing the write.
                    this.requestTime = NetUtils.now();
                }
            }

            @Override
            public void onChannelRead(Packet packet) {
                //判断当初请求的订阅，是否还在订阅中
                if (CommandIds.COMMAND_19460.equals(packet.cmd) && Subscriber.this.subscribing) {
                    //设置不在订阅中
                    Subscriber.this.subscribing = false;
                    //取消计时
                    Subscriber.this.timer.cancel();

                    //判断订阅是否成功
                    final boolean acked = NetUtils.isPacketType(packet);
                    //触发收到订阅结果
                    conn.handleUserEvent(new SubscribeResultEvent(this.action, acked, packet.resultCode, NetUtils.now() - this.requestTime, Subscriber.this.subscribeId));

                    // Neither branch retries or removes the listener; a nack only produces the
                    // result event and a log line.
                    if (acked) {
                        ConnLogger.info(Subscriber.this.tag, "subscribe success, prepared for business. Oh Ye!, subscribeID = " + Subscriber.this.subscribeId);
                    } else {
                        ConnLogger.debug(Subscriber.this.tag, String.format(Locale.US, "subscribe fail, back msg = %s", packet));
                    }
                }
            }

            @Override
            public void onExceptionCaught(Throwable cause) {
                ChannelEvents.notifyExceptionCaught(this, cause);
            }

            @Override
            public void onConnectStart() {
                ChannelEvents.notifyConnectStart(this);
            }

            @Override
            public void onConnectSuccess(Address address, long timeCost) {
                ChannelEvents.notifyConnectSuccess(this, address, timeCost);
            }

            @Override
            public void onConnectFailed(Throwable cause, long timeCost) {
                ChannelEvents.notifyConnectFailed(this, cause, timeCost);
            }

            @Override
            public void onConnectCanceled(Address address, long unfinishedTask) {
                ChannelEvents.notifyConnectCanceled(this, address, unfinishedTask);
            }
        });

        if (conn.isConnected()) {
            startSubscribe(conn, SUBSCRIBE_ACTION);
        } else {
            // When not connected, the heartbeat's delaySubscribe is called, and onChannelActive on
            // the listener above also sends once the channel comes up.
            this.heartbeat.delaySubscribe();
        }
    }

    /**
     * All three actions share COMMAND_19460 and differ only by the action encoded in the body
     * together with the params created from subscribeId.
     */
    public Packet buildSubscribeRequest(Connection connection, UInt16 action, String subscribeId) {
        final Packet packet = connection.createPacket(CommandIds.COMMAND_19460);
        packet.body = SubscribeParams.encode(action, SubscribeParams.create(subscribeId));
        return packet;
    }

    /**
     * 开始订阅
     */
    public final void startSubscribe(final Connection conn, final UInt16 action) {
        ConnLogger.info(this.tag, String.format(Locale.US, "channel active, start subscribe, subscribeID = %s, action = %s", this.subscribeId, action));

        //写数据
        conn.write(buildSubscribeRequest(conn, action, this.subscribeId), new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                // The flag is set only after a successful write; a failed write leaves it false,
                // so no timeout is armed and any stray reply is ignored.
                Subscriber.this.subscribing = true;
                ConnLogger.info(Subscriber.this.tag, String.format(Locale.US, "subscribe send success, subscribeID = %s, action = %s", Subscriber.this.subscribeId, action));

                //发送成功后开始超时计时，超时仍未收到结果则触发超时事件
                Subscriber.this.timer.schedule(() -> {
                    //清除订阅中状态
                    Subscriber.this.subscribing = false;
                    ConnLogger.debug(Subscriber.this.tag, String.format(Locale.US, "subscribe timeout, subscribeID = %s, action = %s", Subscriber.this.subscribeId, action));
                    // The timeout event carries the timer's configured delay in milliseconds.
                    conn.handleUserEvent(new TimeoutEvent(2, Subscriber.this.timer.getDelayMillis()));
                });
            }

            @Override
            public void onFail(int code, Throwable cause) {
                // A failed write is only logged; no flag is set, no timer is armed and nothing is
                // retried here.
                ConnLogger.error(Subscriber.this.tag, String.format(Locale.US, "subscribe send fail, subscribeID = %s, action = %s", Subscriber.this.subscribeId, action), cause);
            }
        });

        //发送订阅请求事件
        conn.handleUserEvent(new SubscribeRequestEvent(this.subscribeId));
    }

    /**
     * 开始取消订阅
     */
    public final void startUnsubscribe(final Connection conn) {
        // Mirrors startSubscribe but always uses UNSUBSCRIBE_ACTION and drives the unsubscribing
        // flag instead.
        ConnLogger.info(this.tag, String.format(Locale.US, "channel active, start unSubscribe, subscribeID = %s", this.subscribeId));

        //写个数据
        conn.write(buildSubscribeRequest(conn, UNSUBSCRIBE_ACTION, this.subscribeId), new Connection.SendCallback() {
            @Override
            public void onSuccess() {
                // As with subscribing, this flag is raised only after the write succeeds, so an
                // unsent request can neither time out nor claim a reply.
                Subscriber.this.unsubscribing = true;
                ConnLogger.info(Subscriber.this.tag, String.format(Locale.US, "unSubscribe send success, subscribeID = %s", Subscriber.this.subscribeId));

                // If no reply arrives within the delay, the flag is cleared, so a late reply is
                // ignored and the unsubscribe listener stays registered.
                Subscriber.this.timer.schedule(() -> {
                    //超时未收到取消订阅结果，清除取消订阅中状态
                    Subscriber.this.unsubscribing = false;
                    ConnLogger.debug(Subscriber.this.tag, String.format(Locale.US, "unSubscribe timeout, subscribeID = %s", Subscriber.this.subscribeId));
                    conn.handleUserEvent(new TimeoutEvent(2, Subscriber.this.timer.getDelayMillis()));
                });
            }

            @Override
            public void onFail(int code, Throwable cause) {
                // Only logged; the unsubscribe listener remains and will send again on the next
                // channel activation.
                ConnLogger.error(Subscriber.this.tag, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s", Subscriber.this.subscribeId), cause);
            }
        });

        //触发一个取消订阅事件
        conn.handleUserEvent(new UnsubscribeRequestEvent(this.subscribeId));
    }

    /**
     * Each of the class's own ChannelListener callbacks forwards to ChannelEvents with this
     * instance as the source and adds no behaviour.
     */
    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    @Override
    public void onChannelInActive() {
        ChannelEvents.notifyChannelInactive(this);
    }

    @Override
    public void onShutdown() {
        ChannelEvents.notifyShutdown(this);
    }

    @Override
    public void onUserEvent(Object event) {
        ChannelEvents.notifyUserEvent(this, event);
    }

    @Override
    public void onChannelRead(Packet packet) {
        ChannelEvents.notifyChannelRead(this, packet);
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ChannelEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Address address, long timeCost) {
        ChannelEvents.notifyConnectSuccess(this, address, timeCost);
    }

    @Override
    public void onConnectFailed(Throwable cause, long timeCost) {
        ChannelEvents.notifyConnectFailed(this, cause, timeCost);
    }

    @Override
    public void onConnectCanceled(Address address, long unfinishedTask) {
        ChannelEvents.notifyConnectCanceled(this, address, unfinishedTask);
    }
}
