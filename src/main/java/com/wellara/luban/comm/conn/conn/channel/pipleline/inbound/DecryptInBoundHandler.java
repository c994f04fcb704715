/*
 * Decrypts the body of each received packet through DecryptBodyHelper, as one step of the inbound
 * pipeline. The Rc4Manager is fetched from the supplier on every decryption, and when it yields
 * null the body bytes pass through unchanged. On failure a DecryptFailEvent with the packet,
 * channel type and peer ip/port is dispatched on the channel, and the exception is rethrown so the
 * pipeline still stops.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.inbound;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.event.DecryptFailEvent;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.common.DecryptBodyHelper;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;

import xin.banana.base.Supplier;

public class DecryptInBoundHandler implements InKeChannelHandler<InKeConnPacket, InKeConnPacket> {
    private final DecryptBodyHelper decryptHelper;

    public DecryptInBoundHandler(Supplier<Rc4Manager> supplier) {
        this.decryptHelper = new DecryptBodyHelper((bytes) -> {
            // Looking the manager up per call means a key installed after this handler was built
            // still takes effect.
            Rc4Manager manager = supplier.get();
            return manager != null ? manager.decrypt(bytes) : bytes;
        });
    }

    @Override
    public InKeConnPacket handle(InKeChannel<?> inKeChannel, InKeConnPacket inKeConnPacket) throws Exception {
        try {
            InKeConnPacket result = decryptHelper.decrypt(inKeConnPacket);
            return result;
        } catch (Exception e) {
            ConnSocketAddress addr = inKeChannel.getAddress();
            inKeChannel.dispatchUserEvent(new DecryptFailEvent(e, inKeConnPacket,inKeChannel.getType(),addr.ip, String.valueOf(addr.port)));
            throw e;
        }
    }
}
