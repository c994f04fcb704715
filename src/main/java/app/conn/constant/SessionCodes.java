/*
 * Holds UInt16 session codes, built once when the class loads.
 */
package app.conn.constant;

import com.wellara.conn.core.uint.UInt16;

public final class SessionCodes {
	public static final UInt16 CODE_0 = UInt16.fromInt(0);
	/**
	 * Made by its own fromInt(0) call, so it has the same value as CODE_0, but the code does not
	 * show that it is the same instance.
	 */
	public static final UInt16 CODE_0_ALT = UInt16.fromInt(0);
	public static final UInt16 CODE_113 = UInt16.fromInt(113);
	public static final UInt16 CODE_115;
	public static final UInt16 CODE_116;

	static {
		// results of the 114 and 117 calls are not kept
		UInt16.fromInt(114);
		CODE_115 = UInt16.fromInt(115);
		CODE_116 = UInt16.fromInt(116);
		UInt16.fromInt(117);
	}
}
