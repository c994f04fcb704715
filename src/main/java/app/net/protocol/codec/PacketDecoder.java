package app.net.protocol.codec;

import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.ProtocolFlags;
import app.connection.ConnectionManager;
import app.net.protocol.Packet;

import net.welnezo.UInt32;
import net.welnezo.UInt8;
import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.nio.ByteOrder;

public class PacketDecoder extends LengthFieldDecoder implements CodecMarker {

    /**
     * 默认的初始化
     */
    public PacketDecoder() {
        super(ByteOrder.BIG_ENDIAN, 18, 2, 4);
    }

    /**
     * 主要业务: 把 buffer 中的数据包的内容读取出来
     *
     * @param buffer 数据包
     * @return 读取到的 Packet 数据包
     * @throws IOException 数据解析异常
     */
    public final Packet readPacket(ByteBuf buffer) throws IOException {
        Packet packet = new Packet();
        packet.mark = UInt8.read(buffer);
        packet.version = UInt16.fromByteBuf(buffer);
        packet.basic = UInt8.read(buffer);
        packet.cmd = UInt16.fromByteBuf(buffer);
        packet.seq = UInt16.fromByteBuf(buffer);
        packet.uid = UInt32.read(buffer);
        packet.session = UInt32.read(buffer);
        packet.resultCode = UInt16.fromByteBuf(buffer);
        packet.bodyLength = UInt16.fromByteBuf(buffer);

        // 读取消息的数据
        byte[] bodyBytes = new byte[packet.bodyLength.unsignedValue()];
        buffer.readBytes(bodyBytes);
        packet.body = bodyBytes;

        // 标记表示带有头部时, 读取头部数据
        if (ProtocolFlags.isHighBitSet(packet.mark.toInt())) {
            // 读取头部长度字段的值
            packet.headLength = UInt32.read(buffer);

            // 当前的索引位置
            int headerStart = buffer.readerIndex();
            // 读取 size 长度的数据, 从 headerStart 索引位置开始读取数据
            ByteBuf header = buffer.slice(headerStart, packet.headLength.value);
            // 真正的读取数据
            byte[] headerBytes = new byte[header.readableBytes()];
            header.readBytes(headerBytes);
            // 保存至 Packet 中
            packet.headerBytes = headerBytes;
            packet.headerInJson = NetUtils.decodeUtf8(headerBytes);
        }
        return packet;
    }

    /**
     * 主要业务: 把当前的数据包分包拆解
     * 1.调用父类的 decode() 开始分包
     * <p>
     * 具体实现查看 {@link LengthFieldDecoder} 的 decode 方法.
     * </p>
     *
     * @param ctx 上下文
     * @param in  要解析的数据包
     * @return 处理之后的 Packet 包对象
     * @throws Exception 可能解码失败
     */
    @Override
    public Packet decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        ByteBuf decoded = (ByteBuf) super.decode(ctx, in);
        if (decoded == null) {
            return null;
        }

        Packet msg;
        try {
            // 把 decoded 的数据转为 Packet 对象
            msg = readPacket(decoded);
        } finally {
            ReferenceCountUtil.release(decoded);
        }
        if (ConnectionManager.isEnabled()) {
            msg.validate();
        }
        return msg;
    }
}
