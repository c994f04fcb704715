package net.welnezo;

import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
    public static final UInt32 ZERO = new UInt32(0);
    public final int value;

    public UInt32(int value) {
        this.value = value;
    }

    public static UInt32 valueOf(long value) {
        if (value == 0) {
            return ZERO;
        }
        NetUtils.checkArgument((value & 0xFFFFFFFFL) == value);
        return new UInt32((int) value & 0xFFFFFFFF);
    }

    public static UInt32 read(ByteBuf buf) {
        return UInt32.valueOf(buf.readUnsignedInt());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UInt32 int32 = (UInt32) obj;
        return value == int32.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt32{" + value + "}";
    }

    public long toLong() {
        return value & 0xFFFFFFFFL;
    }

    public void write(ByteBuf buf) {
        buf.writeInt(value);
    }
}
