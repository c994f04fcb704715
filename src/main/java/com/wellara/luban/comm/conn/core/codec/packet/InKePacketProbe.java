/*
 * Reports the byte size of the next packet in buffered bytes.
 */
package com.wellara.luban.comm.conn.core.codec.packet;

import java.nio.ByteBuffer;

public interface InKePacketProbe {
    int probePacketSize(ByteBuffer buf);

    int probePacketSize(byte[] buf);
}
