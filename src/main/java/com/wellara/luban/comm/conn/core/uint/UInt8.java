package com.wellara.luban.comm.conn.core.uint;

import java.nio.ByteBuffer;

import io.netty.buffer.ByteBuf;

/**
 * 无符号 8 bit 整型 (网络字节序)
 */
public final class UInt8 extends UInt {
    public static final int SIZE = 1;

    public final int rawValue;

    private UInt8(int rawValue) {
        this.rawValue = rawValue;
    }

    public static UInt8 of(long value) {
        if (value < 0 || value > 0xFFL) {
            throw new IllegalArgumentException("out of range for UInt8: " + value);
        }
        return new UInt8((int) value);
    }

    public static UInt8 readFromByteBuffer(ByteBuffer buffer) {
        return new UInt8(buffer.get() & 0xFF);
    }

    public void writeToByteBuffer(ByteBuffer buffer) {
        buffer.put((byte) rawValue);
    }

    public static UInt8 readFromByteBuf(ByteBuf buf) {
        return new UInt8(buf.readUnsignedByte());
    }

    public void writeToByteBuf(ByteBuf buf) {
        buf.writeByte(rawValue);
    }

    @Override
    public long longValue() {
        return rawValue;
    }
}
