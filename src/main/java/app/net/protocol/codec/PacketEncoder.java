/*
 * Outbound encoder that writes each Packet into a new heap ByteBuf in a fixed order: 20 bytes of
 * header fields, the body, then, when mark's high bit is set, a 4-byte header length and the
 * header bytes. Serialization also updates the packet itself, filling body, bodyLength,
 * headerBytes and headLength.
 */
package app.net.protocol.codec;

import android.text.TextUtils;

import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.ProtocolFlags;
import app.net.protocol.Packet;

import net.welnezo.UInt32;
import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class PacketEncoder extends MessageToMessageEncoder<Packet> implements CodecMarker {

    public PacketEncoder() {
        super(Packet.class);
    }

    @Override
    public void encode(ChannelHandlerContext ctx, Packet msg, List<Object> out) {
        out.add(serialize(msg));
    }

    /**
     * 主要业务: 把数据包内容序列化为 {@link ByteBuf} 对象
     *
     * @param packet 数据包
     * @return 处理之后的 ByteBuf 对象
     */
    public ByteBuf serialize(Packet packet) {
        // computeLength reads bodyLength and headLength before they are refreshed below, so it
        // only sets the starting capacity; the unpooled buffer grows as the writes need.
        ByteBuf buffer = Unpooled.buffer(packet.computeLength());

        packet.mark.write(buffer); // 写入数据包标记

        packet.version.writeTo(buffer); // 写入版本号

        packet.basic.write(buffer);

        // cmd, seq, uid and session start null in Packet, so each must be set before encoding or
        // these calls throw NullPointerException.
        packet.cmd.writeTo(buffer); // 写入命令
        packet.seq.writeTo(buffer); // 写入消息的当前序列号
        packet.uid.write(buffer); // 写入用户 id
        packet.session.write(buffer); // 写入 session id

        packet.resultCode.writeTo(buffer);


        // 写入主消息的主体数据信息
        if (NetUtils.isEmpty(packet.body)) {
            // text is used only when body is empty, so a body that is already present wins.
            if (!TextUtils.isEmpty(packet.text)) {
                // 把 text 的数据转化为 body 数据
                packet.body = NetUtils.toBytes(packet.text);
            }
        }
        packet.bodyLength = UInt16.fromInt(packet.body.length);
        packet.bodyLength.writeTo(buffer); // 写入主消息的内容长度信息
        buffer.writeBytes(packet.body); // 写入主消息的内容数据

        // 写入包头数据信息
        if (ProtocolFlags.isHighBitSet(packet.mark.toInt())) {
            if (NetUtils.isEmpty(packet.headerBytes)) {
                if (!TextUtils.isEmpty(packet.headerInJson)) {
                    packet.headerBytes = NetUtils.toBytes(packet.headerInJson);
                }
            }
            packet.headLength = UInt32.valueOf(packet.headerBytes.length);
            packet.headLength.write(buffer); // 写入包头数据的长度信息
            buffer.writeBytes(packet.headerBytes); // 写入包头数据
        }
        return buffer;
    }
}
