/*
 * Reads unsigned integers from a ByteBuffer by masking the signed Java value into a wider type.
 * The one-argument forms advance the position, while the indexed forms read at an absolute index
 * and leave the position unchanged.
 */
package com.wellara.luban.comm.conn.core.util.bytebuffer;

import java.nio.ByteBuffer;

public class ByteBufferUtils {

    public static short readUnsignedByte(ByteBuffer buffer) {
        return (short) (buffer.get() & 0xFF);
    }

    /**
     * 16 位无符号整型
     */
    public static int readUnsignedShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    /**
     * 24 位无符号整型
     */
    public static int readUnsignedMedium(ByteBuffer buffer) {
        // Builds the value from three bytes, high byte first, regardless of buffer.order(), unlike
        // the short and int readers; bytes 01 02 03 give 0x010203 = 66051.
        return (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 8 | buffer.get() & 0xFF;
    }

    /**
     * 32 位无符号整型
     */
    public static long readUnsignedInt(ByteBuffer buffer) {
        // Masking with the long 0xFFFFFFFFL keeps values above Integer.MAX_VALUE positive, so -1
        // reads as 4294967295.
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public static short readUnsignedByte(ByteBuffer buffer, int index) {
        return (short) (buffer.get(index) & 0xFF);
    }

    public static int readUnsignedShort(ByteBuffer buffer, int index) {
        return buffer.getShort(index) & 0xFFFF;
    }

    public static int readUnsignedMedium(ByteBuffer buffer, int index) {
        return (buffer.get(index) & 0xFF) << 16
                | (buffer.get(index + 1) & 0xFF) << 8
                | buffer.get(index + 2) & 0xFF;
    }

    public static long readUnsignedInt(ByteBuffer buffer, int index) {
        return buffer.getInt(index) & 0xFFFFFFFFL;
    }

}
