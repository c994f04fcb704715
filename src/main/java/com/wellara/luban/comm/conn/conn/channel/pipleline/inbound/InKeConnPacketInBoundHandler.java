/*
 * Parses raw received bytes into an InKeConnPacket with InKeConnPacketCodec.fromBytes. It ignores
 * the channel and lets any codec exception reach the caller unchanged.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.inbound;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelHandler;
import com.wellara.luban.comm.conn.core.codec.common.InKeConnPacketCodec;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public class InKeConnPacketInBoundHandler implements InKeChannelHandler<byte[], InKeConnPacket> {
    @Override
    public InKeConnPacket handle(InKeChannel<?> inKeChannel, byte[] bytes) throws Exception {
        return InKeConnPacketCodec.fromBytes(bytes);
    }
}
