/*
 * Serializes an InKeConnPacket into bytes with InKeConnPacketCodec.toBytes, as the outbound
 * counterpart of the inbound parsing step. Codec exceptions propagate to the caller.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.outbound;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelHandler;
import com.wellara.luban.comm.conn.core.codec.common.InKeConnPacketCodec;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public class InKeConnPacketOutBoundHandler implements InKeChannelHandler<InKeConnPacket, byte[]> {

    @Override
    public byte[] handle(InKeChannel<?> inKeChannel, InKeConnPacket inKeConnPacket) throws Exception {
        return InKeConnPacketCodec.toBytes(inKeConnPacket);
    }

}
