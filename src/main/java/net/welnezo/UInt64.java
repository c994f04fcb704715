package net.welnezo;

import net.calnovan.NetUtils;

public final class UInt64 {
    public static final UInt64 ZERO = new UInt64(0);
    public final long value;

    public UInt64(long value) {
        this.value = value;
    }

    public static UInt64 valueOf(long value) {
        if (value == 0) {
            return ZERO;
        }

        NetUtils.checkArgument((value & 0xFFFFFFFFFFFFFFFFL) == value);
        return new UInt64(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UInt64 uInt64 = (UInt64) o;

        return value == uInt64.value;
    }

    @Override
    public int hashCode() {
        return (int) value;
    }

    @Override
    public String toString() {
        return "UInt64{" + value + "}";
    }
}
