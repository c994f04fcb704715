/*
 * Implements Encryption as a pass-through: both directions return the given value unchanged and
 * ignore the key, so stored text stays as written.
 */
package com.quavatro.ingkee.storage.pickle.impl;

import com.quavatro.ingkee.storage.pickle.Encryption;

/**
 * 不进行加密
 *
 */
public class NoEncryption implements Encryption {

	@Override
	public String decrypt(String key, String encryptedValue) throws Exception {
		return encryptedValue;
	}

	@Override
	public String encrypt(String key, String value) throws Exception {
		return value;
	}

}
