/*
 * Shared UInt16 command identifiers, each built once with UInt16.fromInt when the class loads; a
 * constant's name only repeats its numeric value.
 */
package app.conn.constant;

import com.wellara.conn.core.uint.UInt16;

public final class CommandIds {
	public static final UInt16 COMMAND_16387 = UInt16.fromInt(16387);
	public static final UInt16 COMMAND_16388 = UInt16.fromInt(16388);
	public static final UInt16 COMMAND_16386 = UInt16.fromInt(16386);
	public static final UInt16 COMMAND_20483 = UInt16.fromInt(20483);
	public static final UInt16 COMMAND_20484 = UInt16.fromInt(20484);
	public static final UInt16 COMMAND_21 = UInt16.fromInt(21);
	public static final UInt16 COMMAND_19460 = UInt16.fromInt(19460);
	public static final UInt16 COMMAND_16416 = UInt16.fromInt(16416);
	public static final UInt16 COMMAND_45058 = UInt16.fromInt(45058);
	public static final UInt16 COMMAND_16389 = UInt16.fromInt(16389);
	public static final UInt16 COMMAND_16401 = UInt16.fromInt(16401);
	public static final UInt16 COMMAND_16402 = UInt16.fromInt(16402);
	/**
	 * SEND_MSG and SEND_DATA refer to the same instance as COMMAND_16389, so all three names stand
	 * for one command value.
	 */
	public static final UInt16 SEND_MSG = COMMAND_16389;
	public static final UInt16 SEND_DATA = COMMAND_16389;
}
