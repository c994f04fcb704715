/*
 * Computes MD5 digests of files by streaming them through a MessageDigest in 4096-byte chunks,
 * returning either raw bytes or a hex string. Both file methods open a buffered stream, let
 * updateDigest feed it to the end, and close it quietly in finally.
 */
package com.quavatro.ingkee.file.upload.utils;

import android.util.Log;

import com.quavatro.ingkee.base.utils.io.IOUtils;
import com.quavatro.ingkee.tracker.utils.Hex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class IKUploadMd5Utils {

	public static final int BUFFER_SIZE = 4096;

	public static String encodeToString(byte[] bytes) {
		// A null input gives null rather than an exception.
		if (bytes == null) {
			return null;
		}
		return Hex.encodeHexString(bytes);
	}


	public static byte[] getMd5Digest(File file) {
		BufferedInputStream stream = null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			stream = new BufferedInputStream(new FileInputStream(file),
					BUFFER_SIZE);
			final MessageDigest md5 = updateDigest(buffer, MessageDigest
					.getInstance("md5"), stream);
			return md5.digest();
		} catch (Exception ex) {
			// Any failure, such as a missing file, is logged and falls through to return null.
			Log.e("IKLog", "获取大文件的md5出错");
		} finally {
			IOUtils.closeQuietly(stream);
		}
		return null;
	}

	public static MessageDigest updateDigest(byte[] buffer, MessageDigest digest,
											 InputStream data) throws IOException {
		// read returns -1 at end of stream, and each pass feeds only the bytes actually read, so a
		// short last chunk never adds stale buffer bytes.
		int read = data.read(buffer, 0, BUFFER_SIZE);
		while (read > -1) {
			digest.update(buffer, 0, read);
			read = data.read(buffer, 0, BUFFER_SIZE);
		}
		return digest;
	}


	/**
	 * 计算大文件的md5
	 */
	public static String md5ForLargeFile(File file) {
		BufferedInputStream stream = null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			stream = new BufferedInputStream(new FileInputStream(file),
					BUFFER_SIZE);
			final MessageDigest md5 = updateDigest(buffer, MessageDigest
					.getInstance("md5"), stream);

			String md5Value = Hex.encodeHexString(md5.digest());
			return md5Value;
		} catch (Exception ex) {
			// Failure yields an empty string here, unlike getMd5Digest's null, so callers of each
			// method must test for a different result.
			return "";
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

}
