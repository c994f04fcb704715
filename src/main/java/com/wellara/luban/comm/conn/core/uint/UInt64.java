package com.wellara.luban.comm.conn.core.uint;

import java.nio.ByteBuffer;

import io.netty.buffer.ByteBuf;

/**
 * 无符号 64 bit 整型 (网络字节序)
 */
public final class UInt64 extends UInt {
    public static final int SIZE = 8;

    public final long rawValue;

    private UInt64(long rawValue) {
        this.rawValue = rawValue;
    }

    public static UInt64 of(long value) {
        return new UInt64((long) value);
    }

    public static UInt64 readFromByteBuffer(ByteBuffer buffer) {
        return new UInt64(buffer.getLong());
    }

    public void writeToByteBuffer(ByteBuffer buffer) {
        buffer.putLong(rawValue);
    }

    public static UInt64 readFromByteBuf(ByteBuf buf) {
        return new UInt64(buf.readLong());
    }

    public void writeToByteBuf(ByteBuf buf) {
        buf.writeLong(rawValue);
    }

    @Override
    public long longValue() {
        return rawValue;
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(rawValue);
    }
}
