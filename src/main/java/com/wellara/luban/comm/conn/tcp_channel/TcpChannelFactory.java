/*
 * Holds connection settings and builds one TcpChannel per address. Each channel gets its own
 * Bootstrap, but every channel from every factory shares one static NIO event loop group with a
 * single thread. Setters return this for chaining and only affect channels created afterwards,
 * because createChannel copies the current values.
 */
package com.wellara.luban.comm.conn.tcp_channel;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public final  class TcpChannelFactory<T> implements InKeChannelFactory<T> {
    
    private InKeChannelPipeline<byte[], T> mPipeline;
    /**
     * One thread runs the I/O, connect listeners and write listeners of every channel built here.
     */
    private static final NioEventLoopGroup nioEventLoopGroup = new NioEventLoopGroup(1);
    /**
     * These 10 s defaults replace TcpChannel's own, because createChannel always passes them on.
     */
    private long mWriteTimeout = 10 * 1000;
    
    private long mReadTimeout = 10 * 1000;
    
    /**
     * An int because the CONNECT_TIMEOUT_MILLIS option takes an Integer. A connect that has not
     * finished by then fails through the open callback.
     */
    private int mConnectTimeout = 15 * 1000;
    
    private InKePacketProbe mPacketProbe;
    
    @Override
    public InKeChannel<T> createChannel(ConnSocketAddress address) {
        Bootstrap bootstrap = new Bootstrap()
                .group(nioEventLoopGroup)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, mConnectTimeout)
                .channel(NioSocketChannel.class);
        TcpChannel<T> channel = new TcpChannel<>(bootstrap, address);
        // The probe is stored in the channel here and is only used later, when initChannel builds
        // the frame decoder.
        channel.setFrameDecoder(mPacketProbe);
        channel.setupWriteTimeout(mWriteTimeout);
        channel.setupReadTimeout(mReadTimeout);
        channel.setPipeline(mPipeline);
        return channel;
    }
    
    @Override
    public InKeChannelFactory<T> setupPipeline(InKeChannelPipeline<byte[], T> pipeline) {
        this.mPipeline = pipeline;
        return this;
    }
    
    @Override
    public TcpChannelFactory<T> setupConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
        return this;
    }
    
    @Override
    public TcpChannelFactory<T> setupWriteTimeout(long writeTimeout) {
        mWriteTimeout = writeTimeout;
        return this;
    }

    /**
     * 以读取数据的超时时间为多久
     */
    @Override
    public TcpChannelFactory<T> setupReadTimeout(long readTimeout) {
        this.mReadTimeout = readTimeout;
        return this;
    }
    
    @Override
    public TcpChannelFactory<T> setupFrameProtocol(InKePacketProbe decoder) {
        this.mPacketProbe = decoder;
        return this;
    }
    
    @Override
    public String getType() {
        return TcpChannel.TYPE;
    }
}
