/*
 * Two-byte protocol version numbers; V_4 refers to the same object as V_3, so CURRENT_VERSION has
 * the value 4.
 */
package com.wellara.luban.comm.conn.core.constant;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class Version {
    public static final UInt16 V_1 = UInt16.of(3);
    public static final UInt16 V_2 = UInt16.of(2);
    public static final UInt16 V_3 = UInt16.of(4);
    public static final UInt16 V_4 = V_3;
    /**
     * 当前协议版本
     */
    public static final UInt16 CURRENT_VERSION = V_4;
}
