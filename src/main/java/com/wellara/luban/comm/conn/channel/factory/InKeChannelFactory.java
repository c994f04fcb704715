/*
 * Declares a factory that creates channels carrying messages of type T for one transport. Every
 * setup method returns the factory itself, so pipeline, frame probe and timeout settings can be
 * chained before createChannel.
 */
package com.wellara.luban.comm.conn.channel.factory;

import com.wellara.luban.comm.conn.channel.InKeChannelInterface;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;

public interface InKeChannelFactory<T> {

    //对于tcp/quic对应不同的实现
    String getType();

    InKeChannelInterface<T> createChannel(ConnSocketAddress connSocketAddress);

    InKeChannelFactory<T> setupPipeline(InKeChannelPipeline<byte[], T> pipeline);

    InKeChannelFactory<T> setupFrameProtocol(InKePacketProbe packageProbe);

    /**
     * The connect timeout is an int, while the read and write timeouts are longs; all three are in
     * milliseconds.
     */
    InKeChannelFactory<T> setupConnectTimeout(int timeoutMillis);

    InKeChannelFactory<T> setupReadTimeout(long timeoutMillis);

    InKeChannelFactory<T> setupWriteTimeout(long timeoutMillis);

}
