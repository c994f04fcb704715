package net.welnezo;

import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {

    public static final UInt8[] CACHE = {new UInt8((byte) 0), new UInt8((byte) 1), new UInt8((byte) 2)};

    public final byte value;

    public UInt8(byte value) {
        this.value = value;
    }

    public static UInt8 valueOf(int value) {
        if (value < CACHE.length && value >= 0) {
            return CACHE[value];
        } else {
            NetUtils.checkArgument((value & 0xFF) == value);
            return new UInt8((byte) (value & 0xFF));
        }
    }

    public static UInt8 read(ByteBuf buf) {
        return UInt8.valueOf(buf.readUnsignedByte());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt8 uInt8 = (UInt8) o;

        return value == uInt8.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt8{" + value + "}";
    }

    public int toInt() {
        return value & 0xFF;
    }

    public void write(ByteBuf dst) {
        dst.writeByte(value);
    }
}
