/*
 * Builds a Netty client Bootstrap for TCP sockets. prepare sets the socket options and registers
 * an initializer, and preparePipeline then runs once for each new channel, adding timeout, codec,
 * unique-tracking, crypto and state-observing handlers. The Unique instance belongs to this
 * object, so every channel from every bootstrap it builds uses the same instance on both the
 * outbound and inbound side. The Rc4Manager is fetched from the supplier on each encrypt or
 * decrypt call, so bodies pass through unchanged while the supplier returns null.
 */
package com.wellara.luban.tcpping.conn.phase.prepare;

import com.wellara.luban.tcpping.conn.codec.common.uniq.Unique;
import com.wellara.luban.tcpping.conn.codec.common.uniq.UniqueInboundHandler;
import com.wellara.luban.tcpping.conn.codec.common.uniq.UniqueOutboundHandler;
import com.wellara.luban.tcpping.conn.codec.common.unzip.UnzipBody;
import com.wellara.luban.tcpping.conn.codec.decode.Decoder;
import com.wellara.luban.tcpping.conn.codec.decode.DecryptBody;
import com.wellara.luban.tcpping.conn.codec.encode.Encoder;
import com.wellara.luban.tcpping.conn.codec.encode.EncryptBody;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.obs.ChannelErrorDispatcher;
import com.wellara.luban.tcpping.conn.obs.ChannelReadDispatcher;
import com.wellara.luban.tcpping.conn.obs.ChannelStateObserver;
import com.wellara.luban.tcpping.conn.obs.ConnStateDispatcher;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;

import xin.banana.base.Supplier;

public class BootstrapPrepare {

    /**
     * Built with 2000 and given to both UniqueOutboundHandler and UniqueInboundHandler, so the two
     * directions work on one shared instance.
     */
    private final Unique unique = new Unique(2000);

    public Bootstrap prepare(final ConnectionConfiguration configuration,
                             final ConnStateDispatcher statusDispatcher,
                             final ChannelReadDispatcher readDispatcher,
                             final ChannelErrorDispatcher channelErrorDispatcher,
                             final Supplier<Rc4Manager> rc4ManagerSupplier) {
        Bootstrap bootstrap = new Bootstrap();
        // A single event-loop thread serves every channel this bootstrap opens.
        bootstrap.group(new NioEventLoopGroup(1));

        // create channel and pipeline
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, configuration.getConnectTimeoutInMills());
        bootstrap.channel(NioSocketChannel.class);

        // Runs once as each channel registers, so each channel gets its own handler instances
        // while sharing unique and the supplier.
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel channel) {
                ChannelPipeline pipeline = channel.pipeline();
                preparePipeline(pipeline, configuration, statusDispatcher, readDispatcher, channelErrorDispatcher, rc4ManagerSupplier);
            }
        });

        return bootstrap;
    }

    private void preparePipeline(ChannelPipeline pipeline,
                                 final ConnectionConfiguration configuration,
                                 final ConnStateDispatcher statusDispatcher,
                                 final ChannelReadDispatcher readDispatcher,
                                 final ChannelErrorDispatcher channelErrorDispatcher,
                                 final Supplier<Rc4Manager> rc4ManagerSupplier) {

        // Netty passes writes from the tail toward the head, so outbound handlers added after this
        // one act on a message before it does, and this fixed 5-second write timeout is the last
        // step before the socket.
        pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(5, TimeUnit.SECONDS));
        /* out bound */
        pipeline.addLast("inke-Encoder", new Encoder());

        // reliable-support
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(unique));
        pipeline.addLast("inke-encrypt", new EncryptBody((data) -> encrypt(data, rc4ManagerSupplier))); // 加密


        /* in bound */
        pipeline.addLast("inke-Decoder", new Decoder(false));
        pipeline.addLast("inke-decode-body", new UnzipBody());
        pipeline.addLast("inke-decrypt", new DecryptBody((data) -> decrypt(data, rc4ManagerSupplier))); // 解压、解密
        pipeline.addLast("unique-msg", new UniqueInboundHandler(unique));

        /* in bound from biz */
        pipeline.addLast("inke-watch-conn-state", new ChannelStateObserver(statusDispatcher, readDispatcher, channelErrorDispatcher));
        // Netty's ReadTimeoutHandler closes the channel when nothing is read for the configured
        // number of seconds. Because it sits last, the exception it raises travels only toward the
        // tail, not back to the handlers added before it.
        pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(configuration.getDeadLinkTimeInSec(), TimeUnit.SECONDS));
    }

    /**
     * The supplier is queried for every message, so a manager that appears after connecting
     * applies to later bodies. On null, the same array is returned untouched.
     */
    private byte[] decrypt(byte[] data, Supplier<Rc4Manager> rc4ManagerSupplier) {
        Rc4Manager rc4Manager = rc4ManagerSupplier.get();
        return rc4Manager != null ? rc4Manager.decryptAndUnZip(data) : data;
    }

    /**
     * Like decrypt, but the manager only encrypts here. There is no compression step to mirror the
     * unzip done on the inbound side.
     */
    private byte[] encrypt(byte[] data, Supplier<Rc4Manager> rc4ManagerSupplier) {
        Rc4Manager rc4Manager = rc4ManagerSupplier.get();
        return rc4Manager != null ? rc4Manager.encrypt(data) : data;
    }

}
