/*
 * Holds the two one-byte values of this protocol field as UInt8 constants.
 */
package com.wellara.luban.tcpping.conn.protocol.field;

import com.wellara.luban.comm.conn.core.uint.UInt8;

public final class Basic {
    public static final UInt8 NORMAL = UInt8.of(0x00);             //正常的包
    public static final UInt8 SINGLE_PUSH_RESPONSE = UInt8.of(1);  //单包推送响应
}
