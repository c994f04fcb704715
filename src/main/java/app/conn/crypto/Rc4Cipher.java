/*
 * Wraps a string key around Rc4Util; encryptEncoded runs RC4 and then gunzips the result, and
 * encrypt only runs RC4.
 */
package app.conn.crypto;

import net.calnovan.GzipUtils;

public class Rc4Cipher {
	public final String key;

	public Rc4Cipher(String key) {
		this.key = key;
	}

	public byte[] encryptEncoded(byte[] data) {
		try {
			return GzipUtils.gunzip(Rc4Util.rc4Crypt(data, this.key));

		} catch (Exception e) {
			// Any checked exception, from the cipher or from gunzip, is rethrown unchecked with
			// the cause attached.
			throw new RuntimeException("impossible", e);
		}
	}

	public byte[] encrypt(byte[] data) {
		try {
			return Rc4Util.rc4Crypt(data, this.key);
		} catch (Exception e) {
			throw new RuntimeException("impossible", e);
		}
	}
}
