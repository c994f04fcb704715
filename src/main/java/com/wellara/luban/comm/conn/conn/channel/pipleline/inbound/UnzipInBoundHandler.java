/*
 * Decompresses the body of each received packet with UnzipBodyHelper, as one step of the inbound
 * pipeline. Any exception becomes an UnzipFailedEvent dispatched on the channel, carrying the
 * packet, channel type and peer ip/port, and is then rethrown.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.inbound;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.event.UnzipFailedEvent;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.common.UnzipBodyHelper;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public class UnzipInBoundHandler implements InKeChannelHandler<InKeConnPacket, InKeConnPacket> {

    /**
     * One helper per handler instance, created with it and reused for every packet.
     */
    private final UnzipBodyHelper mUnzipBodyHelper =  new UnzipBodyHelper();
    @Override
    public InKeConnPacket handle(InKeChannel<?> inKeChannel, InKeConnPacket inKeConnPacket) throws Exception {
        try {
            InKeConnPacket result = mUnzipBodyHelper.unzipBody(inKeConnPacket);
            return result;
        } catch (Exception e) {
            ConnSocketAddress addr = inKeChannel.getAddress();
            inKeChannel.dispatchUserEvent(new UnzipFailedEvent(e, inKeConnPacket,inKeChannel.getType(),addr.ip, String.valueOf(addr.port)));
            throw e;
        }
    }
}
