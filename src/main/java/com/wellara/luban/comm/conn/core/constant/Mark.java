/*
 * Builds and tests the one-byte packet mark, where the high bit (0x80) says whether a header
 * follows; NORMAL is 9 without that bit and MARK_WITH_HEADER is 9 with it set, 137.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.uint.UInt8;

public class Mark {
    public static final UInt8 NORMAL = UInt8.of(9);
    public static final UInt8 MARK_WITH_HEADER = UInt8.of(0b10001001);
    private static final int MASK = 0B1000_0000;

    public static boolean hasHeader(UInt8 mark) {
        int intValue = mark.intValue();
        return ((intValue & MASK) == MASK);
    }

    public static boolean hasHeader(InKeConnPacket packet) {
        return hasHeader(packet.mark);
    }

    /**
     * Sign extension keeps bit 7 of a byte, so (byte) 0x89, which is -119, still gives -119 & 0x80
     * == 0x80 and returns true.
     */
    public static boolean hasHeader(byte mark) {
        return ((mark & MASK) == MASK);
    }

    public static boolean hasHeader(int mark) {
        return ((mark & MASK) == MASK);
    }

}
