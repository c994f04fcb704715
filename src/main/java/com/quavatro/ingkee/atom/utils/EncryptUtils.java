/*
 * Builds a string by reversing the input and hex-encoding its default-charset bytes with
 * AtomMd5Utils.bytesToHexString. reverseHexString runs the same steps in the opposite order. Null
 * or empty input gives an empty string.
 */
package com.quavatro.ingkee.atom.utils;

import android.text.TextUtils;

/**
 * 秘钥算法 将字符串反转后把其字节转换为十六进制表示，由此生成新的字符串
 */
public class EncryptUtils {

	/**
	 * For example, "ab" reverses to "ba", whose bytes 0x62 0x61 give "6261".
	 */
	public static String encrypt(String md5Str) {
		// 对 md5Str 进行处理
		String newStr = reverse(md5Str);
		// 加密
		String result = toHexString(newStr);
		return result;
	}

	public static String reverse(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			return new StringBuilder(str).reverse().toString();
		}
	}

	public static String reverseHexString(String value) {
		return reverse(toHexString(value));
	}

	public static String toHexString(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		} else {
			return AtomMd5Utils.bytesToHexString(value.getBytes());
		}
	}
}
