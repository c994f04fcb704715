/*
 * Encrypts the body of each outgoing packet through EncryptBodyHelper, as one step of the outbound
 * pipeline. The Rc4Manager comes from the supplier on each call, and a null manager sends the
 * bytes unencrypted. Failures dispatch an EncryptFailEvent on the channel and are rethrown.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.outbound;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelHandler;
import com.wellara.luban.comm.conn.core.codec.common.EncryptBodyHelper;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;

import xin.banana.base.Supplier;

public class EncryptOutBoundHandler implements InKeChannelHandler<InKeConnPacket, InKeConnPacket> {
    private final EncryptBodyHelper encryptBodyHelper;
    public EncryptOutBoundHandler(Supplier<Rc4Manager> supplier) {
        this.encryptBodyHelper = new EncryptBodyHelper((bytes) -> {
            Rc4Manager manager = supplier.get();
            return manager != null ? manager.encrypt(bytes) : bytes;
        });
    }

    @Override
    public InKeConnPacket handle(InKeChannel<?> inKeChannel, InKeConnPacket inKeConnPacket) throws Exception {
        try {
            InKeConnPacket result = encryptBodyHelper.encrypt(inKeConnPacket);
            return result;
        } catch (Exception e) {
            //发送事件 加密失败事件
            inKeChannel.dispatchUserEvent(new EncryptBodyHelper.EncryptFailEvent(e, inKeConnPacket,inKeChannel.getType()));
            // This failure event carries only the packet and channel type, with no peer address,
            // unlike the inbound ones.
            throw e;
        }
    }
}
