/*
 * Unsigned 16-bit integer kept in an int, read from and written to Netty buffers as two bytes, and
 * sent through Android parcels as a whole int. fromInt and fromByteBuf range-check their input and
 * return the shared ZERO for zero. The public constructors store whatever int they are given.
 */
package com.wellara.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;

/**
 * 无符号 16 bit 整型
 */
public final class UInt16 implements Parcelable {
    public static final int UINT16_MAX = 0xFFFF;
    public static final int SIZE = 2;
    public static final UInt16 ZERO = new UInt16(0);

    public final int value;

    public UInt16(int value) {
        this.value = value;
    }


    /**
     * Example: 70000 casts to short 4464 and masks to 4464, which differs from 70000, so the check
     * fails. -1 masks to 65535 and fails as well, so only 0 to 65535 pass.
     */
    public static UInt16 fromInt(int i) {
        if (i == 0) {
            return ZERO;
        }
        //noinspection ResultOfMethodCallIgnored
        NetUtils.checkArgument(((short) i & UINT16_MAX) == i);
        return new UInt16((short) i & UINT16_MAX);
    }

    public static UInt16 fromByteBuf(ByteBuf byteBuf) {
        return fromInt(byteBuf.readUnsignedShort());
    }

    /**
     * Netty writeShort emits only the low 16 bits, big-endian, so exactly two bytes go out.
     */
    public void writeTo(ByteBuf byteBuf) {
        byteBuf.writeShort(value);
    }

    /**
     * 获取无符号整型的值
     * @return 无符号整型值
     */
    public int unsignedValue() {
        return value & UINT16_MAX;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UInt16 uInt16 = (UInt16) o;

        return value == uInt16.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "UInt16{" +
                "0x" + Integer.toHexString(value) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    public UInt16(Parcel in) {
        this.value = in.readInt();
    }

    public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
        @Override
        public UInt16 createFromParcel(Parcel source) {
            return new UInt16(source);
        }

        @Override
        public UInt16[] newArray(int size) {
            return new UInt16[size];
        }
    };
}
