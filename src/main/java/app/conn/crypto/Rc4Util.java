/*
 * Implements RC4: the key schedule builds a 256-byte permutation, and the keystream loop XORs that
 * permutation's output into the data.
 */
package app.conn.crypto;

public class Rc4Util {

	/**
	 * 对输入信息加密
	 * 
	 * @param data
	 *            源数据
	 * @param key
	 *            密钥
	 * @return 加密后的数据
	 */
	public static byte[] rc4Crypt(byte[] data, String key) {

		int x = 0, y = 0, key1, key2;

		byte[] xorIndex;

		// A fresh table is built on each call, so every message starts at keystream position zero,
		// and running the same key over the ciphertext gives back the plaintext.
		byte[] Scode = rc4KeySchedule(key);

		xorIndex = new byte[data.length];

		for (int i = 0; i < data.length; i++) {

			x = ((x + 1) & 0xff);

			y = ((Scode[x] & 0xff) + y) & 0xff;

			byte tmp = Scode[x];

			Scode[x] = Scode[y];

			Scode[y] = tmp;

			key1 = ((Scode[x] & 0xff) + (Scode[y] & 0xff)) & 0xff;

			// Any sign extension from the byte read here falls outside the low 8 bits, which are
			// all the cast below keeps.
			key2 = Scode[key1];

			xorIndex[i] = (byte) (key2 ^ data[i]);

		}

		return xorIndex;

	}

	public static byte[] rc4KeySchedule(String key) {
		// Starts as the identity permutation, where entry j holds j.
		byte[] Scode = new byte[256];
		for (int j = 0; j < 256; j++) {
			Scode[j] = (byte) j;
		}

		// 获取密钥
		byte[] mKey = key.getBytes();
		// An empty key returns null instead of a table, so rc4Crypt needs a non-empty key.
		if (mKey.length == 0) {
			return null;
		}
		// 打乱Sbox
		for (int i = 0, j = 0, k = 0; i < 256; i++) {
			j = ((mKey[k] & 0xff) + (Scode[i] & 0xff) + j) & 0xff;

			byte tmp = Scode[i];

			Scode[i] = Scode[j];

			Scode[j] = tmp;

			k++;

			// Cycles through the key bytes, so a 5-byte key is used 51 full times plus one byte
			// over the 256 steps.
			k %= mKey.length;
		}
		return Scode;
	}
	
}
