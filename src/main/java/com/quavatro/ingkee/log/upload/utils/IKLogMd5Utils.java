/*
 * Computes MD5 digests of files by streaming them through 4 KB buffered reads and returns either
 * hex text or raw bytes. encodeToString converts digest bytes that the caller already has.
 */
package com.quavatro.ingkee.log.upload.utils;

import android.util.Log;

import com.quavatro.ingkee.base.utils.io.IOUtils;
import com.quavatro.ingkee.tracker.utils.Hex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class IKLogMd5Utils {

    public final static int BUFFER_SIZE = 0x1000; // 4K

    public static String encodeToString(byte[] data) {
        // Null input yields null instead of an exception.
        if (data == null) {
            return null;
        }
        return Hex.encodeHexString(data);
    }

    public static String md5ForLargeFile(File file) {
        InputStream in = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5 = updateDigest(buffer, md5, in);
            byte[] md5Bytes = md5.digest();
            return Hex.encodeHexString(md5Bytes);
        } catch (Exception e) {
            return "";
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public static byte[] getMd5Digest(File file) {
        InputStream in = null;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            MessageDigest md5 = MessageDigest.getInstance("md5");
            md5 = updateDigest(buffer, md5, in);

            return md5.digest();
        } catch (Exception e) {
            Log.e("IKLog", "获取大文件的md5出错");
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Feeds the stream into the digest until read returns -1, reusing buffer on every pass; a
     * zero-length read adds nothing and the loop continues. The same digest object is returned,
     * and the stream is left open for the caller to close.
     */
    public static MessageDigest updateDigest(byte[] buffer, MessageDigest digest, InputStream data) throws IOException {
        int bytesRead = data.read(buffer, 0, BUFFER_SIZE);
        while (bytesRead > -1) {
            digest.update(buffer, 0, bytesRead);
            bytesRead = data.read(buffer, 0, BUFFER_SIZE);
        }
        return digest;
    }
}
