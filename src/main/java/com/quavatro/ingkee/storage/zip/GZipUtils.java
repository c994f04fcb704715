/*
 * Compresses and decompresses data in gzip format, either between byte arrays in memory or between
 * two files. Each method copies the whole input through a GZIPInputStream or GZIPOutputStream, and
 * closes its streams quietly in finally. The compressing methods call finish before using the
 * output so the gzip trailer is written.
 */
package com.quavatro.ingkee.storage.zip;

import com.quavatro.ingkee.base.utils.io.Files;
import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * This class is for gzip,ungzip
 *
 */
public class GZipUtils {

	public static byte[] unGzip(byte[] data) throws IOException {
		GZIPInputStream in = null;
		ByteArrayOutputStream bbos = null;
		try {
			in = new GZIPInputStream(new ByteArrayInputStream(data));
			// The buffer starts at the compressed size and grows as decompressed bytes arrive.
			bbos = new ByteArrayOutputStream(data.length);
			Files.copyStream(in, bbos);
			bbos.flush();
			return bbos.toByteArray();
		} finally {
			IOUtils.closeQuietly(bbos);
			IOUtils.closeQuietly(in);
		}
	}

	public static byte[] gzip(byte[] data) throws IOException {
		GZIPOutputStream out = null;
		ByteArrayOutputStream bbos = null;
		try {
			bbos = new ByteArrayOutputStream();
			out = new GZIPOutputStream(bbos);
			out.write(data, 0, data.length);
			// finish writes the remaining deflated data and the checksum-and-size trailer into
			// bbos; without it toByteArray would return an incomplete gzip stream.
			out.finish();
			out.flush();
			bbos.flush();
			return bbos.toByteArray();
		} finally {

			// Closing out also closes bbos, which it wraps.
			IOUtils.closeQuietly(out);
		}
	}

	public static void zipFile(File file, File gzipFile) throws IOException {
		FileInputStream in = null;
		GZIPOutputStream out = null;
		try {
			in = new FileInputStream(file);
			// out wraps the FileOutputStream, so closing out also closes gzipFile.
			out = new GZIPOutputStream(new FileOutputStream(gzipFile));
			Files.copyStream(in, out);
			out.finish();
			out.flush();
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}

	}

	/**
	 * Overwrites file with the decompressed content of gzipFile; input that is not gzip makes the
	 * GZIPInputStream constructor throw an IOException.
	 */
	public static void unZipFile(File gzipFile, File file) throws IOException {
		GZIPInputStream gis = null;
		FileOutputStream out = null;
		try {
			gis = new GZIPInputStream(new FileInputStream(gzipFile));
			out = new FileOutputStream(file);
			Files.copyStream(gis, out);
			out.flush();
		} finally {
			IOUtils.closeQuietly(gis);
			IOUtils.closeQuietly(out);
		}

	}
}
