/*
 * Lists the 16-bit response code values as UInt16 constants.
 */
package com.wellara.luban.tcpping.conn.protocol.field;

import com.wellara.luban.comm.conn.core.uint.UInt16;

public final class ResCode {
    /**
     * REQUEST_RESPONSE and SUCCESS both hold 0, so comparing a code by value cannot tell these two
     * apart.
     */
    public static final UInt16 REQUEST_RESPONSE = UInt16.of(0);
    public static final UInt16 SUCCESS = UInt16.of(0);
    public static final UInt16 RE_HANDSHAKE = UInt16.of(113);
    public static final UInt16 RE_LOGIN = UInt16.of(114);
    public static final UInt16 RC4_KEY_EXPIRED = UInt16.of(115);
    public static final UInt16 RSA_KEY_EXPIRED = UInt16.of(116);

    public static final UInt16 BROKE_CONNECTION = UInt16.of(117);
}
