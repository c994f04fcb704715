/*
 * Holds one UInt16 keep-alive code, built when the class initializes.
 */
package app.conn.constant;

import com.wellara.conn.core.uint.UInt16;

public final class KeepAliveCodes {
	public static final UInt16 CODE_3 = UInt16.fromInt(3);

	static {
		// result not kept
		UInt16.fromInt(2);
	}
}
