package com.wellara.luban.comm.conn.core.uint;

/**
 * 无符号整型的公共部分: 取值、比较与输出都按无符号值
 */
public abstract class UInt {

    public int intValue() {
        return (int) longValue();
    }

    public abstract long longValue();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return longValue() == ((UInt) o).longValue();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(longValue());
    }

    @Override
    public String toString() {
        return String.valueOf(longValue());
    }
}
