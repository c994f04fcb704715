/*
 * Fixed one-byte values for a packet field, 0 for a normal packet and 1 for a single push
 * response.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt8;

public final class Basic {
    public static final UInt8 NORMAL = UInt8.of(0);
    public static final UInt8 SINGLE_PUSH_RESPONSE = UInt8.of(1);
}
