package app.solronor;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.function.Consumer;

import app.connection2.Connection;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import app.net.protocol.codec.PacketDecoder;
import app.net.protocol.codec.PacketDecompressor;
import app.net.protocol.codec.PacketEncoder;
import app.dedup.RecentIdSet;
import app.dedup.UniqueInboundHandler;
import app.dedup.UniqueOutboundHandler;
import app.msg.MsgCenter;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;
import f.n.a.subscribe.Subscriber;
import f.n.a.subscribe.event.ResultInfo;
import f.n.a.subscribe.event.SubscribeResultEvent;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a subscription alive over HTTP polling while the channel is down, and stops once the
 * channel reports a successful subscribe.
 */
public class SolroNorSubscriber implements ChannelListener {

    /**
     * One thread shared by every instance, so all polls, including their blocking HTTP posts, run
     * one after another.
     */
    public static final ScheduledExecutorService scheduler;
    public final Connection connection;
    public final Subscriber subscribe;
    public volatile Future<?> retryTask = null;
    public volatile Future<?> delayedTask;
    /**
     * Bumped on each cancel so that a poll already in flight can tell it was cancelled and not
     * reschedule itself.
     */
    private volatile int generation = 0;
    public volatile boolean active = false;
    public final PacketDecoder decoder;
    public final PacketDecompressor dispatcher;
    public final UniqueInboundHandler filter;
    public final UniqueOutboundHandler writer;
    public final PacketEncoder encoder;

    public SolroNorSubscriber(Connection connection, Subscriber subscribe) {
        this.connection = connection;
        this.subscribe = subscribe;
        RecentIdSet messageFilter = connection.getMessageFilter();
        this.decoder = new PacketDecoder();
        this.dispatcher = new PacketDecompressor(connection);
        this.filter = new UniqueInboundHandler(messageFilter);
        this.writer = new UniqueOutboundHandler(messageFilter);
        this.encoder = new PacketEncoder();
    }

    public void cancelSubscribe() {
        ConnLogger.info("SolroNor", "cancelSubscribe, subscribeID = " + this.subscribe.getSubscribeId());
        active = false;
        // The increment shares a lock with the reschedule check in pollBackup, so any task
        // scheduled before it is in retryTask by the time the cancels below read it.
        synchronized (this) {
            generation++;
        }
        NetUtils.cancel(delayedTask);
        NetUtils.cancel(retryTask);
    }

    /**
     * Starts polling 3 seconds after any earlier tasks are stopped.
     */
    public void delaySubscribe() {
        ConnLogger.info("SolroNor", "delaySubscribe, subscribeID = " + this.subscribe.getSubscribeId());
        cancelSubscribe();
        delayedTask = scheduler.schedule(() -> {
            active = true;
            pollBackup();
        }, 3L, TimeUnit.SECONDS);
    }

    /**
     * Each pass reschedules itself every 3 seconds until active is cleared or the connection shuts
     * down.
     */
    public final void pollBackup() {
        // Read before the HTTP call so a cancel during the call is noticed in finally.
        int gen = generation;
        String subscribeId = this.subscribe.getSubscribeId();
        if (!active) {
            ConnLogger.warn("SolroNor", "is cancel, subscribeID = " + subscribeId);
        } else if (connection.isShutdown()) {
            ConnLogger.warn("SolroNor", "conn hasShutdown, subscribeID = " + subscribeId);
        } else if (!NetUtils.isNetworkAvailable()) {
            ConnLogger.warn("SolroNor", "no network, subscribeID = " + subscribeId);
            retryTask = scheduler.schedule(this::pollBackup, 3L, TimeUnit.SECONDS);
        } else {
            String single_backup_uri = HttpBackManager.get();
            if (TextUtils.isEmpty(single_backup_uri)) {
                ConnLogger.debug("SolroNor", "single_backup_uri is empty, subscribeID = " + subscribeId);
                retryTask = scheduler.schedule(this::pollBackup, 3L, TimeUnit.SECONDS);
            } else {
                ConnLogger.warn("SolroNor", String.format(Locale.US, "SolroNor -> single_backup_uri = %s, subscribeID = %s", single_backup_uri, subscribeId));
                long start = 0L;
                try {
                    byte[] bytes = buildRequest();
                    start = SystemClock.elapsedRealtime();
                    byte[] response = HttpPostClient.post(single_backup_uri, bytes);
                    long duration = SystemClock.elapsedRealtime() - start;
                    // A response that arrives after a cancel is dropped.
                    if (response != null && active) {
                        // A response that fails to parse still counts as success, with size 0.
                        int size = parseResponse(response);
                        connection.handleUserEvent(new ResultInfo(true, size, "", duration));
                    }
                } catch (Exception e) {
                    connection.handleUserEvent(new ResultInfo(false, 0, e.getMessage(), SystemClock.elapsedRealtime() - start));
                    ConnLogger.debug("SolroNor", String.format(Locale.US, "http 备份失败 error = %s, subscribeID = %s", e.getMessage(), subscribeId));
                } finally {
                    // Runs after both success and failure, so failed posts are retried too.
                    synchronized (this) {
                        if (gen == generation) {
                            retryTask = scheduler.schedule(this::pollBackup, 3L, TimeUnit.SECONDS);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onShutdown() {
        cancelSubscribe();
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        ChannelEvents.notifyExceptionCaught(this, cause);
    }

    @Override
    public void onChannelActive() {
        ChannelEvents.notifyChannelActive(this);
    }

    @Override
    public void onChannelRead(Packet msg) {
        ChannelEvents.notifyChannelRead(this, msg);
    }

    @Override
    public void onChannelInActive() {
        // Channel loss is the trigger for HTTP backup polling.
        delaySubscribe();
    }

    @Override
    public void onConnectFailed(Throwable cause, long elapsed) {
        ChannelEvents.notifyConnectFailed(this, cause, elapsed);
    }

    @Override
    public void onConnectStart() {
        ChannelEvents.notifyConnectStart(this);
    }

    @Override
    public void onConnectSuccess(Address addr, long elapsed) {
        ChannelEvents.notifyConnectSuccess(this, addr, elapsed);
    }

    @Override
    public void onConnectCanceled(Address addr, long elapsed) {
        ChannelEvents.notifyConnectCanceled(this, addr, elapsed);
    }

    @Override
    public void onUserEvent(Object event) {
        if (event instanceof SubscribeResultEvent) {
            SubscribeResultEvent resultEvent = (SubscribeResultEvent) event;
            String eventSubscribeId = resultEvent.subscribeId;
            if (!TextUtils.equals(eventSubscribeId, this.subscribe.getSubscribeId())) {
                return;
            }

            // Only a successful non-unsubscribe result for this subscribeId ends polling.
            if (resultEvent.action != Subscriber.UNSUBSCRIBE_ACTION && resultEvent.success) {
                this.cancelSubscribe();
            }
        }

    }

    public final byte[] buildRequest() {
        Packet packet = this.subscribe.buildSubscribeRequest(this.connection, Subscriber.SUBSCRIBE_ACTION, this.subscribe.getSubscribeId());
        // The writer and the inbound filter share the connection's RecentIdSet.
        this.writer.addMaxId(packet);
        ByteBuf buffer = this.encoder.serialize(packet);
        return buffer.array();
    }

    public final int parseResponse(byte[] data) {
        String subscribeId = this.subscribe.getSubscribeId();
        ConnLogger.warn("SolroNor", String.format(Locale.US, "success = %d, subscribeID = %s", data.length, subscribeId));

        try {
            return this.dispatchMessages(data, (packet) -> {
                MsgCenter.getInstance().dispatchIfGidMatches(packet, (o) -> {
                    // Accepts every packet, so dispatch does not depend on the gid.
                    return true;
                });
            });
        } catch (Exception e) {
            ConnLogger.error("SolroNor", "解析回执消息失败, subscribeID = " + subscribeId, e);
            return 0;
        }
    }

    /**
     * Returns how many packets were decoded, duplicates included. Only packets that are not
     * duplicates reach the consumer.
     */
    public final int dispatchMessages(byte[] data, Consumer<Packet> consumer) throws Exception {
        ByteBuf in = Unpooled.wrappedBuffer(data);

        int result;
        try {
            int count = 0;

            Packet packet;
            // decode returns null once no complete packet is left in the buffer.
            while ((packet = this.decoder.decode(null, in)) != null) {
                ++count;
                this.dispatcher.decompressBody(packet);
                // Uses the same id set as the live connection, so messages already received there
                // are skipped.
                if (!this.filter.isDuplicate(packet)) {
                    ConnLogger.warn("SolroNor", String.format("http备份成功, subscribeID = %s, msg = %s", this.subscribe.getSubscribeId(), packet));
                    consumer.accept(packet);
                }
            }

            result = count;
        } finally {
            // Released even when decoding throws.
            ReferenceCountUtil.release(in);
        }

        return result;
    }

    static {
        scheduler = Executors.newSingleThreadScheduledExecutor((r) -> {
            return new Thread(r, "SolroNor");
        });
    }
}
