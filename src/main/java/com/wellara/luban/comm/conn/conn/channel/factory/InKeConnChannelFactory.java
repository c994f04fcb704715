/*
 * Wraps a transport-level channel factory and turns each raw channel it opens into an
 * InKeConnChannel for the InKe connection protocol. createChannel first sets the wrapped factory's
 * packet probe and timeouts from the given configuration, then opens the raw channel to the
 * address. It then builds the InKeConnChannel and attaches a byte-to-packet pipeline and a message
 * interception chain. The pipeline and chain can only be built once the channel exists, because
 * they capture its Rc4Manager getter, its uid getter and the channel itself.
 */
package com.wellara.luban.comm.conn.conn.channel.factory;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.channel.InKeChannelInterface;
import com.wellara.luban.comm.conn.channel.factory.InKeChannelFactory;
import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptChain;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.msg.factory.InKeConnChannelMsgFactory;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.QosMsgInboundInterceptor;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.uid.UidOutBoundInterceptor;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.xid.XidOutboundInterceptor;
import com.wellara.luban.comm.conn.conn.channel.pipleline.inbound.DecryptInBoundHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.inbound.InKeConnPacketInBoundHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.inbound.UnzipInBoundHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.outbound.EncryptOutBoundHandler;
import com.wellara.luban.comm.conn.conn.channel.pipleline.outbound.InKeConnPacketOutBoundHandler;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacketProbe;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;

import xin.banana.base.Supplier;

public class InKeConnChannelFactory {
    private final InKeChannelFactory<InKeConnPacket> mPrimaryFactory;

    public InKeConnChannelFactory(InKeChannelFactory<InKeConnPacket> factory) {
        mPrimaryFactory = factory;
    }

    /**
     * Reports the wrapped factory's type, the same value the loader uses as this factory's map
     * key.
     */
    public String getType() {
        return mPrimaryFactory.getType();
    }

    public InKeConnChannel createChannel(ConnectionConfiguration configuration,
                                         ConnSocketAddress connSocketAddress,
                                         UInt64 uid,
                                         UInt16 protocolVersion, InKeConnChannelMsgFactory.SeqGenerator seqGenerator) {
        // The setup calls run on every createChannel, so the frame protocol and timeouts come from
        // the configuration passed to this call.
        InKeChannelInterface<InKeConnPacket> rawChannel =
                preparePrimeFactory(mPrimaryFactory, configuration)
                        .createChannel(connSocketAddress);

        InKeConnChannel result = new InKeConnChannel(rawChannel, protocolVersion, uid,
                configuration.apkSession, seqGenerator);

        // Passing result::getRc4Manager instead of a current value lets the handlers fetch the
        // channel's Rc4Manager whenever they call the supplier.
        InKeChannelPipeline<byte[], InKeConnPacket> pipeline = preparePipeline(result::getRc4Manager);
        result.setPipeline(pipeline);
        InKeChannelMsgInterceptChain<InKeConnPacket> chain = prepareMsgInterceptChain(result);
        result.setMsgInterceptChain(chain);

        return result;
    }

    // 准备主要工厂
    private InKeChannelFactory<InKeConnPacket> preparePrimeFactory(
            InKeChannelFactory<InKeConnPacket> tcpChannelFactory,
            ConnectionConfiguration configuration) {
        // The connect timeout comes from uaConnectTimeoutInMills, while the read and write
        // timeouts use the connection-level settings.
        return tcpChannelFactory.setupFrameProtocol(new InKeConnPacketProbe())
                .setupConnectTimeout(configuration.uaConnectTimeoutInMills)
                .setupReadTimeout(configuration.connectionReadTimeout)
                .setupWriteTimeout(configuration.connectionWriteTimeout);
    }

    // 准备InKeChannel数据处理管道
    // 管道的内部构建的Handler总是否与InKeConn的协议绑定
    private InKeChannelPipeline<byte[], InKeConnPacket> preparePipeline(Supplier<Rc4Manager> rc4ManagerSupplier) {
        // Inbound handlers are appended as packet handler, decryption, then unzipping, and
        // outbound as encryption, then the packet handler. Reordering these appends changes the
        // order in which the pipeline holds them.
        return new InKeChannelPipeline<byte[], InKeConnPacket>()
                // InBound
                .appendInBoundHandler(new InKeConnPacketInBoundHandler())
                .appendInBoundHandler(new DecryptInBoundHandler(rc4ManagerSupplier))
                .appendInBoundHandler(new UnzipInBoundHandler())

                // OutBound
                .appendOutBoundHandler(new EncryptOutBoundHandler(rc4ManagerSupplier))
                .appendOutBoundHandler(new InKeConnPacketOutBoundHandler())
                ;
    }

    private InKeChannelMsgInterceptChain<InKeConnPacket> prepareMsgInterceptChain(InKeConnChannel channel) {
        // The QoS interceptor receives the whole channel. Outbound interceptors are appended as
        // xid, then uid, and the uid one reads the channel's raw uid through a method reference
        // rather than a copied value.
        return new InKeChannelMsgInterceptChain<InKeConnPacket>()
                .appendInBoundHandler(new QosMsgInboundInterceptor(channel))
                .appendOutBoundHandler(new XidOutboundInterceptor())
                .appendOutBoundHandler(new UidOutBoundInterceptor(channel::getRawUid))
                ;
    }
}
