/*
 * Implements Encryption by Base64-encoding the UTF-8 bytes of a value and decoding them back to a
 * UTF-8 string; the key argument is ignored in both directions.
 */
package com.quavatro.ingkee.storage.pickle.impl;

import android.util.Base64;

import com.quavatro.ingkee.storage.pickle.Encryption;

import java.nio.charset.Charset;

/**
 * Base64加密
 *
 */
public class Base64Encryption implements Encryption {

	private final Charset charset = Charset.forName("UTF-8");

	@Override
	public String encrypt(String key, String value) throws Exception {
		// Base64.DEFAULT wraps long output with line breaks, and decode with the same flag accepts
		// them.
		return Base64.encodeToString(value.getBytes(charset), Base64.DEFAULT);
	}

	@Override
	public String decrypt(String key, String value) throws Exception {
		return new String(Base64.decode(value, Base64.DEFAULT), charset);
	}

}
