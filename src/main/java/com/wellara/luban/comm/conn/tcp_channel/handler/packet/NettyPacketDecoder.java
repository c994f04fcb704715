/*
 * Splits the incoming byte stream into whole packets. The probe reads a view of the unread bytes
 * and reports one packet's size. Once that many bytes have arrived, the decoder emits a retained
 * slice of exactly that length. Each call emits at most one packet, and the base decoder calls
 * again while bytes remain.
 */
package com.wellara.luban.comm.conn.tcp_channel.handler.packet;

import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteBuffer;
import java.util.List;

/**
 *
 * 二进制分包处理Handler
 */
public class NettyPacketDecoder extends ByteToMessageDecoder implements InKeNettyHandler {

    private final InKePacketProbe mPacketProbe;

    public NettyPacketDecoder(InKePacketProbe probe) {
        mPacketProbe = probe;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        ByteBuf buf = decode(in);
        if (buf != null) {
            out.add(buf);
        }
    }

    protected ByteBuf decode(ByteBuf in) {
        if (in.readableBytes() >= 1) {
            int beginReaderIndex = in.readerIndex();

            int readableBytes = in.readableBytes();
            ByteBuffer buffer = in.nioBuffer(beginReaderIndex, readableBytes);

            // A size of zero or less emits nothing and consumes nothing, so the bytes stay
            // buffered until more data arrives.
            int packetSize = mPacketProbe.probePacketSize(buffer);
            if (packetSize > 0) {
                if (readableBytes >= packetSize) {
                    // The retained slice shares memory with the input and holds its own reference,
                    // so the packet stays valid after the input is released. For example, with 10
                    // bytes readable and a size of 6, the reader index moves by 6 and 4 bytes
                    // remain.
                    ByteBuf buf = in.retainedSlice(beginReaderIndex, packetSize);
                    in.readerIndex(beginReaderIndex + packetSize);
                    return buf;
                }
            }
        }
        return null;
    }


}
