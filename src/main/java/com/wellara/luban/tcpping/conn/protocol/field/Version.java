/*
 * Holds two 16-bit version constants, where V_1 carries 3 and V_2 carries 2.
 */
package com.wellara.luban.tcpping.conn.protocol.field;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class Version {
    public static final UInt16 V_1 = UInt16.of(3);
    public static final UInt16 V_2 = UInt16.of(2);
}
