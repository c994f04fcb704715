/*
 * Netty frame splitter that cuts a cumulated byte stream into complete frames by reading a length
 * field at a fixed offset. When the first byte's high-bit check passes, a second length field
 * right after the body extends the frame with a trailer. The decode override consumes nothing and
 * returns null until all bytes of a frame are readable. It then hands a retained slice of exactly
 * one frame downstream and advances the reader index past it.
 */
package app.net.protocol.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import app.conn.constant.ProtocolFlags;

import java.nio.ByteOrder;
import java.util.List;

/**
 * 按长度字段切分数据帧的解码器
 * <p>
 * 首字节带有标记时, 消息体之后还跟着一段由尾部长度字段描述的数据,
 * 该段数据也计入同一帧
 */
public abstract class LengthFieldDecoder extends ByteToMessageDecoder {

    public final ByteOrder byteOrder;
    /**
     * 长度字段在帧中的偏移
     */
    public final int lengthFieldOffset;

    /**
     * 长度字段的字节数
     */
    public final int lengthFieldLength;

    /**
     * 尾部长度字段的字节数
     */
    public final int trailerLengthFieldLength;

    /**
     * 默认的初始化
     *
     * @param byteOrder                端序
     * @param lengthFieldOffset        长度字段在帧中的偏移
     * @param lengthFieldLength        长度字段的字节数
     * @param trailerLengthFieldLength 尾部长度字段的字节数
     */
    public LengthFieldDecoder(ByteOrder byteOrder, int lengthFieldOffset, int lengthFieldLength,
                              int trailerLengthFieldLength) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.trailerLengthFieldLength = trailerLengthFieldLength;
    }

    /*
    * 判断首字节是否表示帧带有尾部数据
    *
    * @param in 要判断的数据
    * @return true:带有尾部数据 false:不带
    * */
    public final boolean isStartByte(ByteBuf in) {
        // Peeks at the byte at readerIndex without consuming it.
        return ProtocolFlags.isHighBitSet(in.getByte(in.readerIndex()));
    }

    @Override
    public void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // A null result means the frame is incomplete; ByteToMessageDecoder keeps the unread bytes
        // and calls again when more data arrives.
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    /**
     * 按长度字段的字节数读取无符号长度值
     *
     * @param buf   数据
     * @param index 长度字段所在的索引位置
     * @param len   长度字段的字节数
     * @return 长度值
     */
    public final int readLengthField(ByteBuf buf, int index, int len) {
        // Views the buffer in the configured byte order; index-based getters leave the reader
        // index unchanged.
        buf = buf.order(byteOrder);
        long frameLength;
        switch (len) {
            case 1:
                frameLength = buf.getUnsignedByte(index);
                break;
            case 2:
                frameLength = buf.getUnsignedShort(index);
                break;
            case 3:
                frameLength = buf.getUnsignedMedium(index);
                break;
            case 4:
                frameLength = buf.getUnsignedInt(index);
                break;
            case 8:
                frameLength = buf.getLong(index);
                break;
            default:
                throw new DecoderException(
                        "unsupported lengthFieldLength: " + lengthFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }
        // A 4-byte field can hold up to 4294967295, so values above Integer.MAX_VALUE are rejected
        // before the cast to int.
        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException(
                    "too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }

    public Object decode(ChannelHandlerContext ctx, ByteBuf inByteBuf) throws Exception {
        if (inByteBuf.readableBytes() < 1) {
            return null;
        }
        boolean isStartByte = isStartByte(inByteBuf);
        int startOffset = lengthFieldOffset;
        // 首先判断当前的数据是否足够读取长度字段
        // 如果满足才可以继续读取长度字段
        if (inByteBuf.readableBytes() < startOffset + lengthFieldLength) {
            return null;
        }
        int actualLengthFieldOffset = inByteBuf.readerIndex() + startOffset;
        // 读取长度字段的值
        int frameLength = readLengthField(inByteBuf, actualLengthFieldOffset, lengthFieldLength);
        // 帧长度 = 偏移 + 长度字段 + 消息体长度
        frameLength = startOffset + lengthFieldLength + frameLength;

        // Example with offset 18, a 2-byte length field holding 10 and a 4-byte trailer field: the
        // frame so far is 18 + 2 + 10 = 30 bytes, 34 must be readable to see the trailer length,
        // and a trailer length of 6 makes the full frame 30 + 4 + 6 = 40.
        if (isStartByte) {
            if (inByteBuf.readableBytes() < frameLength + trailerLengthFieldLength) {
                return null;
            }
            int trailerLengthFieldOffset = inByteBuf.readerIndex() + frameLength;
            int trailerLengthFieldValue = readLengthField(inByteBuf, trailerLengthFieldOffset,
                    trailerLengthFieldLength);
            frameLength = frameLength + trailerLengthFieldLength + trailerLengthFieldValue;
        }

        // 可读数据不足一个完整帧时, 等待更多数据
        if (inByteBuf.readableBytes() < frameLength) {
            return null;
        }

        // 到此处表示获取到的数据包已经完整, 可以继续处理数据包了
        int readerIndex = inByteBuf.readerIndex();

        // 截取完整帧并移动读指针
        ByteBuf frame = inByteBuf.retainedSlice(readerIndex, frameLength);
        // The slice shares memory with the cumulation buffer and holds its own reference, so it
        // stays valid after the cumulation is released; whoever consumes the frame must release
        // it.
        inByteBuf.readerIndex(readerIndex + frameLength);
        return frame;
    }
}
