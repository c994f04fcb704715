package com.wellara.luban.comm.conn.core.uint;

import java.nio.ByteBuffer;

import io.netty.buffer.ByteBuf;

/**
 * 无符号 16 bit 整型 (网络字节序)
 */
public final class UInt16 extends UInt {
    public static final int SIZE = 2;

    public final int rawValue;

    private UInt16(int rawValue) {
        this.rawValue = rawValue;
    }

    public static UInt16 of(long value) {
        if (value < 0 || value > 0xFFFFL) {
            throw new IllegalArgumentException("out of range for UInt16: " + value);
        }
        return new UInt16((int) value);
    }

    public static UInt16 readFromByteBuffer(ByteBuffer buffer) {
        return new UInt16(buffer.getShort() & 0xFFFF);
    }

    public void writeToByteBuffer(ByteBuffer buffer) {
        buffer.putShort((short) rawValue);
    }

    public static UInt16 readFromByteBuf(ByteBuf buf) {
        return new UInt16(buf.readUnsignedShort());
    }

    public void writeToByteBuf(ByteBuf buf) {
        buf.writeShort(rawValue);
    }

    @Override
    public long longValue() {
        return rawValue;
    }
}
