/*
 * Works out how many bytes the next packet at a buffer's position needs, without consuming any, so
 * a stream reader can wait until a whole frame has arrived. It reads the mark byte to learn
 * whether a header follows, then the body length at offset 18, and for headered packets the 4-byte
 * head length right after the body. It returns -1 while any needed byte is missing and throws
 * InkeConnException on lengths too large for an int.
 */
package com.wellara.luban.comm.conn.core.codec.packet;

import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.util.bytebuffer.ByteBufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Packet探针
 */
public class InKeConnPacketProbe implements InKePacketProbe {
    //Body length field Offset
    private final int bodyLenFieldOffset;

    //Body length field Length
    private final int bodyLenFieldLength;

    //HeaderField length
    private final int headLenFieldLength;

    public InKeConnPacketProbe() {
        this(InKeConnPacket.BODY_LEN_FIELD_START, InKeConnPacket.BODY_LEN_FIELD_LENGTH, InKeConnPacket.HEAD_LEN_FIELD_LENGTH);
    }

    private InKeConnPacketProbe(int bodyLenFieldOffset, int bodyLenFieldLength, int headLenFieldLength) {

        this.bodyLenFieldOffset = bodyLenFieldOffset;
        this.bodyLenFieldLength = bodyLenFieldLength;
        this.headLenFieldLength = headLenFieldLength;
    }

    /**
     * 探测出InKeConnPacket Size
     * @return >0 packet Size
     *         -1 More Data
     */
    @Override
    public int probePacketSize(ByteBuffer buf) {
        ByteOrder endianness = buf.order();
        // Lengths are big-endian on the wire; every read below is absolute, so the buffer position
        // is not moved.
        buf.order(ByteOrder.BIG_ENDIAN);
        int position = buf.position();
        if (buf.remaining() < 1) {
            return -1;
        }

        boolean hasHeader = hasHeader(buf, position);

        //计算packet size
        int size = bodyLenFieldOffset;
        if (buf.remaining() < bodyLenFieldOffset + bodyLenFieldLength) {
            return -1;
        }
        int bodySize = readLen(buf, position + bodyLenFieldOffset, bodyLenFieldLength);

        // Example: a body length of 10 gives size 18 + 2 + 10 = 30; with the header flag and a
        // head length of 5, the header adds 4 + 5 for a total of 39.
        size += bodyLenFieldLength + bodySize;
        if (hasHeader) {
            if (buf.remaining() < size + headLenFieldLength) {
                return -1;
            }
            int headSize = readLen(buf, position + size, headLenFieldLength);

            // Rejects head lengths that would overflow int once added to size and the 4-byte
            // field.
            if (headSize > Integer.MAX_VALUE - size - headLenFieldLength) {
                throw new InkeConnException("CorruptedFrameException: too long len: " + headSize + ", exceed" + Integer.MAX_VALUE);
            }
            size += headLenFieldLength + headSize;
        }

        buf.order(endianness);

        // Returns the size only when the whole packet is already buffered; otherwise the caller
        // must read more.
        return buf.remaining() >= size ? size : -1;
    }

    @Override
    public int probePacketSize(byte[] bytes) {
        if (bytes.length < 1) {
            return -1;
        }
        return probePacketSize(ByteBuffer.wrap(bytes));
    }

    private boolean hasHeader(ByteBuffer buf, int position) {
        return Mark.hasHeader(buf.get(position));
    }

    /**
     * Reads an unsigned length of 1 to 4 bytes, or an 8-byte long, at an absolute offset; values
     * above Integer.MAX_VALUE are rejected.
     */
    private int readLen(ByteBuffer buffer, int offset, int length) {
        long frameLength;
        switch (length) {
            case 1:
                frameLength = ByteBufferUtils.readUnsignedByte(buffer, offset);
                break;
            case 2:
                frameLength = ByteBufferUtils.readUnsignedShort(buffer, offset);
                break;
            case 3:
                frameLength = ByteBufferUtils.readUnsignedMedium(buffer, offset);
                break;
            case 4:
                frameLength = ByteBufferUtils.readUnsignedInt(buffer, offset);
                break;
            case 8:
                frameLength = buffer.getLong(offset);
                break;
            default:
                throw new InkeConnException(
                        "DecoderException: unsupported lengthFieldLength: " + bodyLenFieldLength + " (expected: 1, 2, 3, 4, or 8)");
        }

        if (frameLength > Integer.MAX_VALUE) {
            throw new InkeConnException("CorruptedFrameException: too long len: " + frameLength + ", exceed" + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }
}
