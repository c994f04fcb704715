/*
 * Defines the mark byte values and tests whether bit 0x80 of a mark is set, which counts as
 * carrying a header.
 */
package com.wellara.luban.tcpping.conn.protocol.field;

import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

public class Mark {

    /**
     * 0x89 has this bit set and 0x09 does not, so only MARK_WITH_HEADER passes hasHeader.
     */
    private static final int MASK = 0x80;

    /** 上行 */
    public static final UInt8 NORMAL = UInt8.of(0x09);
    /** 下行：是否携带header */
    public static final UInt8 MARK_WITH_HEADER = UInt8.of(0x89);


    public static boolean hasHeader(UInt8 mark) {
        return (mark.intValue() & MASK) == MASK;
    }

    public static boolean hasHeader(InkeProtocol protoc) {
        return hasHeader(protoc.mark);
    }

    /**
     * A negative byte still works: (byte)0x89 is -119, and -119 & 0x80 is 0x80.
     */
    public static boolean hasHeader(byte mark) {
        return (mark & MASK) == MASK;
    }

    public static boolean hasHeader(int mark) {
        return (mark & MASK) == MASK;
    }
}
