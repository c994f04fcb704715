/*
 * Keeps one Netty TCP connection per user and service id and fans its events out to a list of
 * ChannelListener objects. connect() builds a Bootstrap on the shared event loop, initPipeline
 * installs timeouts, codec and a watch handler, and that handler turns channel callbacks into the
 * *2 and handle* methods, which notify every listener. Connect failures call reconnect(), which
 * cancels the current ConnectStrategy and passes the reason to the reconnector. Outgoing data goes
 * through createPacket and wrapBody to write(), which reports the outcome through SendCallback.
 * close() sets the shutdown flag under the object lock; after that reconnects and connects stop,
 * and most event fan-out stops.
 */
package app.connection2;

import android.text.TextUtils;

import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.CommandIds;
import app.conn.constant.ProtocolFlags;
import app.conn.constant.ProtocolTypes;
import app.conn.constant.SessionCodes;
import app.conn.heartbeat.HeartbeatHandler;
import app.conn.monitor.ConnWatchdog;
import app.conn.strategy.ConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;
import app.dedup.RecentIdSet;
import app.login.LoginHandler;
import app.msg.MsgCenter;
import app.net.protocol.Packet;
import app.net.protocol.ChannelEvents;
import app.net.protocol.ChannelListener;
import app.net.protocol.address.Address;
import app.net.protocol.codec.PacketDecoder;
import app.net.protocol.codec.PacketEncoder;
import app.validate.ValidateHandler;
import net.lorrarix.ConnectHandler;
import net.lorrarix.ConnectionHolder;
import net.welnezo.UInt32;
import net.welnezo.UInt64;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;
import io.netty.util.concurrent.Future;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw and unchecked warnings are suppressed for the whole class, covering the listener lambdas and
 * the untyped future listener in write().
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Connection {

    // Its value is written into the body as "uid", into each packet header as "long-uid", and
    // passed to NetUtils.getSessionId for the clientId field.
    public final UInt64 user;
    public final RecentIdSet messageFilter = new RecentIdSet(2000);
    public final LoginHandler loginStarter = new LoginHandler(this);
    // Copied into the version field of every packet built by createPacket.
    public final UInt16 serviceId;
    // An empty string means no gid: wrapBody then leaves out gid and clientId, and isSameGid
    // accepts every packet. handleInactive resets it to empty when the channel drops.
    public volatile String gid = "";
    // Written under the object lock in close() and read through the synchronized isShutdown().
    // Nothing in this class sets it back to false.
    public boolean shutdown = false;
    // isConnected() depends only on whether this strategy currently holds a channel. write() takes
    // the channel from it on every call.
    public volatile ConnectStrategy channelHolder = new SimpleConnectStrategy();
    public volatile ConnectionHolder reconnector;
    // Copy-on-write, so a listener can be added or removed, or notifyShutdown can clear the list,
    // while another thread is iterating over it. The constructor fixes the order of the built-in
    // entries.
    public final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();
    public volatile Address connectedServer;

    // Registers the heartbeat, validation, dispatch and watchdog listeners in that order, then
    // installs a reconnector.
    public Connection(UInt64 user, UInt16 serviceId) {
        this.user = user;
        this.serviceId = serviceId;

        addListener2(new HeartbeatHandler(this, app.connection.ConnectionManager.getHeartbeatInterval(), CommandIds.COMMAND_16386));
        addListener2(new ValidateHandler(this));

        // Forwards each event to ChannelEvents with itself as the source. Reads go to MsgCenter
        // only when isSameGid accepts the packet's gid.
        addListener2(new ChannelListener() {
            @Override
            public void onChannelRead(Packet buf) {
                MsgCenter.getInstance().dispatchIfGidMatches(buf, Connection.this::isSameGid);
            }

            @Override
            public void onChannelInActive() {
                ChannelEvents.notifyChannelInactive(this);
            }

            @Override
            public void onChannelActive() {
                ChannelEvents.notifyChannelActive(this);
            }

            @Override
            public void onShutdown() {
                ChannelEvents.notifyShutdown(this);
            }

            @Override
            public void onConnectStart() {
                ChannelEvents.notifyConnectStart(this);
            }

            @Override
            public void onConnectSuccess(Address addr, long consume) {
                ChannelEvents.notifyConnectSuccess(this, addr, consume);
            }

            @Override
            public void onConnectFailed(Throwable throwable, long consume) {
                ChannelEvents.notifyConnectFailed(this, throwable, consume);
            }

            @Override
            public void onConnectCanceled(Address address, long consume) {
                ChannelEvents.notifyConnectCanceled(this, address, consume);
            }

            @Override
            public void onExceptionCaught(Throwable cause) {
                ChannelEvents.notifyExceptionCaught(this, cause);
            }

            @Override
            public void onUserEvent(Object event) {
                ChannelEvents.notifyUserEvent(this, event);
            }
        });
        addListener2(new ConnWatchdog(this));


        // setReconnector attaches this connection at once, so it runs last, after the listeners
        // are in place.
        setReconnector(new ConnectHandler(400, 1.5f, 2000));
    }

    public UInt64 getUser() {
        return user;
    }

    public RecentIdSet getMessageFilter() {
        return messageFilter;
    }

    // Checks only that a channel is held, not that it is active or writable. write() checks
    // writability separately.
    public boolean isConnected() {
        return channelHolder.getChannel() != null;
    }

    public boolean isConnecting() {
        return channelHolder.isConnecting();
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    // Listeners are called here without safeRun, so an exception thrown by one of them propagates
    // to the caller.
    public void onExceptionCaught2(Throwable cause) {
        if (isShutdown()) return;
        NetUtils.forEachItem(listeners, item -> item.onExceptionCaught(cause));
    }

    public void onConnectCanceled2(final Address address, final long consumed) {
        NetUtils.forEachItem(listeners, item -> item.onConnectCanceled(address, consumed));
    }

    // Listeners hear the failure before the retry starts. reconnect() does nothing if the
    // connection is shut down or still connecting.
    public void onConnectFailed2(final Throwable t, final long consumed) {
        NetUtils.forEachItem(listeners, item -> item.onConnectFailed(t, consumed));
        reconnect("connect failed");
    }

    // Each listener runs inside safeRun, so one that throws does not stop the rest. Its exception
    // is rerouted to onExceptionCaught2.
    public void onChannelActive2(ChannelHandlerContext ctx) {
        if (isShutdown()) return;
        NetUtils.forEachItem(listeners, item -> safeRun(item::onChannelActive));
    }

    public void onChannelRead2(final Packet msg) {
        if (isShutdown()) return;
        NetUtils.forEachItem(listeners, item -> safeRun(() -> item.onChannelRead(msg)));
    }

    // The gid is cleared before listeners are told the channel is inactive. After a drop, incoming
    // messages are therefore not filtered, and outgoing bodies carry no gid, until setGid is
    // called again.
    public void handleInactive() {
        if (isShutdown()) return;
        synchronized (this) {
            setGid("");
        }
        NetUtils.forEachItem(listeners, item -> safeRun(item::onChannelInActive));
    }

    public void notifyConnectStart() {
        NetUtils.forEachItem(listeners, ChannelListener::onConnectStart);
    }

    // Expects shutdown to be set already, as close() does before calling it. Clearing the list
    // afterwards means later events reach no listener.
    public void notifyShutdown() {
        synchronized (this) {
            NetUtils.checkState(shutdown);
        }
        NetUtils.forEachItem(listeners, ChannelListener::onShutdown);
        listeners.clear();
    }

    public void setChannelHolder(ConnectStrategy cs) {
        this.channelHolder = cs;
    }

    // attach is called on the argument right away, so a null reconnector fails here.
    public void setReconnector(ConnectionHolder reconnector) {
        this.reconnector = reconnector;
        this.reconnector.attach(this);
    }

    // The flag and the cancel share one lock, so a caller that sees isShutdown() true also sees
    // the strategy cancelled. Listeners are notified outside the lock.
    public void close() {
        synchronized (this) {
            shutdown = true;
            channelHolder.cancel();
        }
        notifyShutdown();
    }

    // Each override first calls super, which passes the event to the next handler, then notifies
    // listeners. Reads are forwarded with fireChannelRead so the read-timeout handler after this
    // one still sees them.
    public final ChannelInboundHandlerAdapter createWatchHandler() {
        return new SimpleChannelInboundHandler<Packet>() {
            @Override
            public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
                onChannelRead2(msg);
                ctx.fireChannelRead(msg);
            }

            @Override
            public void channelActive(ChannelHandlerContext ctx)
                    throws Exception {
                super.channelActive(ctx);
                onChannelActive2(ctx);
            }

            @Override
            public void channelInactive(ChannelHandlerContext ctx)
                    throws Exception {
                super.channelInactive(ctx);
                handleInactive();
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx,
                                        Throwable cause) throws Exception {
                super.exceptionCaught(ctx, cause);
                onExceptionCaught2(cause);
            }

            @Override
            public void userEventTriggered(ChannelHandlerContext ctx,
                                           Object evt) throws Exception {
                super.userEventTriggered(ctx, evt);
                handleUserEvent(evt);
            }
        };
    }

    // Returns early while shut down or already connecting, so overlapping failures do not start
    // parallel attempts. The current strategy is cancelled before the reconnector gets the reason.
    public final void reconnect(String tag) {
        if (isShutdown() || isConnecting()) return;
        ConnLogger.warn("Connection", "reconnect, reason: " + tag);
        channelHolder.cancel();
        reconnector.send(tag);
    }

    public Address getConfig() {
        return app.connection.ConnectionManager.getIpInfo();
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    // Does nothing once shut down, or when a channel is held or an attempt is in progress.
    // Otherwise the strategy performs the actual connect with a fresh Bootstrap.
    public void connect(String tag) {
        if (isShutdown()) {
            ConnLogger.debug("Connection",
                    "has shutdown, should not connect");
            return;
        }
        if (isConnected() || isConnecting()) {
            ConnLogger.debug(
                    "Connection",
                    getClass().getSimpleName()
                            + " channel Active or isConnecting, "
                            + "no need to build new connection");
            return;
        } else {
            ConnLogger.info("Connection", "connect, reason: "
                    + tag);
        }
        Bootstrap bootstrap = new Bootstrap();
        // Every Connection uses the static single-thread group, so all their channels share one
        // I/O thread.
        bootstrap.group(eventLoopGroup);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, app.connection.ConnectionManager.getConnectTimeout());

        bootstrap.channel(NioSocketChannel.class);
        // Runs once for each new channel, so every channel gets its own handler instances.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                ChannelPipeline p = ch.pipeline();
                initPipeline(p);
            }
        });
        channelHolder.connect(bootstrap, this);
    }

    // Inbound data passes the decoder, the subclass inbound handlers, the watch handler and then
    // the read timeout. An outbound write starts at the tail, so the subclass outbound handlers
    // see Packet objects before the encoder turns them into bytes under the 5-second write
    // timeout.
    public final void initPipeline(ChannelPipeline pipeline) {
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5L, TimeUnit.SECONDS));
        pipeline.addLast("inke-Encoder", new PacketEncoder());
        addOutboundHandlers(pipeline);
        pipeline.addLast("inke-Decoder", new PacketDecoder());
        addInboundHandlers(pipeline);
        pipeline.addLast("inke-watch-conn-state", createWatchHandler());
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(app.connection.ConnectionManager
                .getReadIdleTimeout(), TimeUnit.SECONDS));
    }

    // The address is stored before listeners run, so getConnectedServer() already returns it
    // inside onConnectSuccess.
    public void onConnected(Address address, long consumed) {
        this.connectedServer = address;
        NetUtils.forEachItem(listeners, item -> item.onConnectSuccess(address, consumed));
    }

    public Address getConnectedServer() {
        return connectedServer;
    }

    // Adds "liveid" to the JSON header that createPacket filled with "long-uid". If that fails,
    // the error is logged and the packet is still sent without the liveid.
    public void sendWithLiveId(String liveId, final SendCallback callback) {
        Packet packet = createPacket(CommandIds.COMMAND_16416);

        try {
            String headerInJSON = packet.headerInJson;
            JSONObject header;
            if (TextUtils.isEmpty(headerInJSON)) {
                header = new JSONObject();
            } else {
                header = new JSONObject(headerInJSON);
            }

            header.put("liveid", liveId);

            packet.headerInJson = header.toString();

        } catch (final Exception e) {
            ConnLogger.error("Connection", "添加liveid发生异常", e);
        }
        write(packet, callback);

    }

    // Empty hook; a subclass overrides it to put handlers between the encoder and the decoder.
    public void addOutboundHandlers(ChannelPipeline pipeline) {
    }

    // Empty hook; handlers added here sit between the decoder and the watch handler.
    public void addInboundHandlers(ChannelPipeline pipeline) {
    }

    public void dispatchUserEvent(final Object event) {
        if (isShutdown()) return;
        NetUtils.forEachItem(listeners, listener -> safeRun(() -> listener.onUserEvent(event)));
    }

    public void addListener2(ChannelListener listener) {
        listeners.add(listener);
    }

    // The caller's object is changed in place. For example, with gid "g1" and input {"a":1}, the
    // result is {"uid":<user>,"bus_buf":{"a":1,"gid":"g1","clientId":<session id>}}. If obj is
    // null, org.json drops the null value and only "uid" remains.
    public String wrapBody(JSONObject obj) {
        try {
            if (obj != null) {
                if (!TextUtils.isEmpty(gid)) {
                    obj.put("gid", gid);
                    obj.put("clientId", NetUtils.getSessionId(user.value));
                }
            }
            JSONObject ret = new JSONObject();
            ret.put("uid", user.value);
            ret.put("bus_buf", obj);
            return ret.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    // Returns true when either gid is empty or both are equal. For example, incoming "" or current
    // "" gives true, "g1" against "g1" gives true, and "g1" against "g2" gives false.
    public boolean isSameGid(JSONObject packetObj) {
        String incomingGid = packetObj.optString("gid");
        String currentGid = getGid();
        boolean same = TextUtils.isEmpty(incomingGid)
                || TextUtils.isEmpty(currentGid)
                || TextUtils.equals(incomingGid, currentGid);
        return same;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    // Catches Exception but not Error. Each caught exception is logged and passed to
    // onExceptionCaught2, which does nothing after shutdown.
    public final void safeRun(final Runnable task) {
        try {
            task.run();
        } catch (final Exception e) {
            ConnLogger.error("Connection",
                    "exception caught", e);
            onExceptionCaught2(e);
        }
    }

    public void handleUserEvent(Object evt) {
        dispatchUserEvent(evt);
    }

    // Builds a packet with an empty body, a uid of 0 and a header holding only "long-uid". The seq
    // comes from NetUtils.nextUInt16 on each call, and sendPacket sets the text afterwards.
    public Packet createPacket(UInt16 command) {
        Packet packet = new Packet();
        packet.basic = ProtocolTypes.TYPE_0;
        packet.version = serviceId;
        packet.cmd = command;
        packet.session = app.connection.ConnectionManager.getAppInfo();
        packet.seq = NetUtils.nextUInt16();
        packet.uid = UInt32.valueOf(0L);
        packet.resultCode = SessionCodes.CODE_0;
        packet.body = Packet.EMPTY_BYTES;
        packet.mark = ProtocolFlags.FLAG_137;

        JSONObject header = new JSONObject();
        try {
            header.put("long-uid", user.value);
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
        packet.headerInJson = header.toString();
        return packet;
    }

    // May return null when write() fails before sending, so callers must check the returned
    // future.
    public Future<Void> sendPacket(UInt16 command, JSONObject data,
                                   final SendCallback callback) {
        String body = wrapBody(data);
        Packet packet = createPacket(command);
        packet.text = body;

        return write(packet, callback);

    }

    public interface SendCallback {
        void onFail(int errCode, Throwable detail);

        void onSuccess();
    }

    public static final int ERR_EXCEPTION = -2;
    public static final int ERR_CONNECT_NULL = -1;
    public static final int ERR_NOT_WRITEABLE = -3;

    // The callback must not be null. With no channel it receives ERR_CONNECT_NULL, with an
    // unwritable channel ERR_NOT_WRITEABLE, and both cases return null. A cancelled write calls
    // neither onSuccess nor onFail.
    public Future<Void> write(Packet packet,
                              final SendCallback callback) {
        Channel channel = channelHolder.getChannel();
        if (channel == null) {
            callback.onFail(ERR_CONNECT_NULL,
                    new InkeConnException("connect is not alive"));
            return null;
        } else if (!channel.isWritable()) {
            callback.onFail(ERR_NOT_WRITEABLE,
                    new InkeConnException("connection is not isWritable"));
            return null;
        }
        try {
            return channel.writeAndFlush(packet)
                    .addListener(future -> {
                        if (future.isCancelled()) return;

                        if (future.isSuccess())
                            callback.onSuccess();
                        else
                            callback.onFail(ERR_EXCEPTION,
                                    future.cause());
                    });
        } catch (Exception e) {
            callback.onFail(ERR_EXCEPTION, e);
            return null;
        }
    }

    // Unlike wrapBody, adds no gid or clientId, because the array is stored unchanged under
    // "bus_buf".
    public String wrapArray(JSONArray obj) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("uid", user.value);
            ret.put("bus_buf", obj);
            return ret.toString();
        } catch (JSONException e) {
            throw new RuntimeException("impossible", e);
        }
    }

    // One shared I/O thread, created when the class loads. Nothing in this class shuts it down.
    public static final EventLoopGroup eventLoopGroup = new NioEventLoopGroup(1);
}
