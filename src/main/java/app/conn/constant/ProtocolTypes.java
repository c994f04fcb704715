/*
 * Holds two UInt8 type constants, with the values zero and one.
 */
package app.conn.constant;

import net.welnezo.UInt8;

public final class ProtocolTypes {

	public static final UInt8 TYPE_0 = UInt8.valueOf(0);
	public static final UInt8 TYPE_1 = UInt8.valueOf(1);
}
