/*
 * Serializes an InkeProtocol message into one ByteBuf as a Netty outbound encoder. It writes the
 * fixed header fields in a set order, then a UInt16 body length and the body. When the mark says a
 * header is present, it then writes a UInt32 header length and the header. Text-only messages get
 * their body from text and their header from headerInJson, and those bytes and the computed
 * lengths are written back onto the message itself.
 */
package com.wellara.luban.tcpping.conn.codec.encode;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class Encoder extends MessageToMessageEncoder<InkeProtocol> implements InKeNettyHandler {

    public static final String NAME = "inke-Encoder";

    public Encoder() {
        super(InkeProtocol.class);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeProtocol msg, List<Object> out) {
        out.add(encode(msg));
    }

    /**
     * Field order here is the wire order. msg.length() only sets the initial capacity, and the
     * unpooled heap buffer grows if the real size turns out larger.
     */
    public ByteBuf encode(InkeProtocol msg) {
        ByteBuf out = Unpooled.buffer(msg.length());

        msg.mark.writeToByteBuf(out);
        msg.version.writeToByteBuf(out);
        msg.basic.writeToByteBuf(out);
        msg.cmd.writeToByteBuf(out);
        msg.seq.writeToByteBuf(out);
        msg.uid.writeToByteBuf(out);
        msg.session.writeToByteBuf(out);
        msg.rescode.writeToByteBuf(out);

        // A non-empty body wins over text, so a body that was already replaced, for example by
        // EncryptBody, is not overwritten.
        if (ConnUtils.isArrayEmpty(msg.body)) {
            if (!TextUtils.isEmpty(msg.text)) {
                msg.body = ConnUtils.str2Bytes(msg.text);
            }
        }

        msg.bodyLength = UInt16.of(msg.body.length);

        msg.bodyLength.writeToByteBuf(out);
        out.writeBytes(msg.body);

        if (Mark.hasHeader(msg.mark.intValue())) {
            if (ConnUtils.isArrayEmpty(msg.header)) {
                if (!TextUtils.isEmpty(msg.headerInJson))
                    msg.header = ConnUtils.str2Bytes(msg.headerInJson);
            }

            msg.headLen = UInt32.of(msg.header.length);

            msg.headLen.writeToByteBuf(out);
            out.writeBytes(msg.header);
        }

        return out;
    }


}
