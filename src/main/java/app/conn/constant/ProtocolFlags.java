/*
 * Holds one UInt8 flag constant and tests whether bit 0x80 of a byte or int is set.
 */
package app.conn.constant;

import net.welnezo.UInt8;

public class ProtocolFlags {
	public static final UInt8 FLAG_137;

	static {
		// result not kept
		UInt8.valueOf(9);
		FLAG_137 = UInt8.valueOf(137);
	}

	public static boolean isHighBitSet(byte b) {
		return (b & 0x80) == 128;
	}

	/**
	 * Only bit 7 is checked, so higher bits are ignored: 0x180 gives true and 0x100 gives false.
	 */
	public static boolean isHighBitSet(int b) {
		return (b & 0x80) == 128;
	}
}
