package com.wellara.luban.comm.conn.core.uint;

import java.nio.ByteBuffer;

import io.netty.buffer.ByteBuf;

/**
 * 无符号 32 bit 整型 (网络字节序)
 */
public final class UInt32 extends UInt {
    public static final int SIZE = 4;

    public final int rawValue;

    private UInt32(int rawValue) {
        this.rawValue = rawValue;
    }

    public static UInt32 of(long value) {
        if (value < Integer.MIN_VALUE || value > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("out of range for UInt32: " + value);
        }
        return new UInt32((int) value);
    }

    public static UInt32 readFromByteBuffer(ByteBuffer buffer) {
        return new UInt32(buffer.getInt());
    }

    public void writeToByteBuffer(ByteBuffer buffer) {
        buffer.putInt(rawValue);
    }

    public static UInt32 readFromByteBuf(ByteBuf buf) {
        return new UInt32(buf.readInt());
    }

    public void writeToByteBuf(ByteBuf buf) {
        buf.writeInt(rawValue);
    }

    @Override
    public long longValue() {
        return rawValue & 0xFFFFFFFFL;
    }
}
