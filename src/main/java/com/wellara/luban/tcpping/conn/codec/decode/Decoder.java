package com.wellara.luban.tcpping.conn.codec.decode;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacketProbe;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

/**
 * 分包并解码为 InkeProtocol
 */
public class Decoder extends ByteToMessageDecoder implements InKeNettyHandler {

    private final InKeConnPacketProbe mProbe = new InKeConnPacketProbe();
    // 是否在解码时就把包体转为文本
    private final boolean decodeText;

    public Decoder(boolean decodeText) {
        this.decodeText = decodeText;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        int size = mProbe.probePacketSize(in.nioBuffer(in.readerIndex(), in.readableBytes()));
        if (size > 0) {
            out.add(decode(in.readSlice(size)));
        }
    }

    public InkeProtocol decode(ByteBuf in) {
        InkeProtocol msg = new InkeProtocol();
        msg.mark = UInt8.readFromByteBuf(in);
        msg.version = UInt16.readFromByteBuf(in);
        msg.basic = UInt8.readFromByteBuf(in);
        msg.cmd = UInt16.readFromByteBuf(in);
        msg.seq = UInt16.readFromByteBuf(in);
        msg.uid = UInt32.readFromByteBuf(in);
        msg.session = UInt32.readFromByteBuf(in);
        msg.rescode = UInt16.readFromByteBuf(in);
        msg.bodyLength = UInt16.readFromByteBuf(in);
        msg.body = new byte[msg.bodyLength.intValue()];
        in.readBytes(msg.body);
        if (decodeText) {
            msg.text = ConnUtils.bytes2Str(msg.body);
        }
        if (Mark.hasHeader(msg.mark.intValue())) {
            msg.headLen = UInt32.readFromByteBuf(in);
            msg.header = new byte[(int) msg.headLen.longValue()];
            in.readBytes(msg.header);
            msg.headerInJson = ConnUtils.bytes2Str(msg.header);
        }
        return msg;
    }
}
