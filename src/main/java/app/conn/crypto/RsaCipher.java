/*
 * A pluggable RSA encryptor whose encrypt uses the key passed to setKey.
 */
package app.conn.crypto;

import com.wellara.conn.core.crypto.RsaKey;

public interface RsaCipher {

	byte[] encrypt(byte[] data);

	void setKey(RsaKey key);

	RsaKey getKey();
}
