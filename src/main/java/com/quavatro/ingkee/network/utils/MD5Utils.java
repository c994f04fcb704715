/*
 * Computes MD5 digests of strings, byte arrays, streams and files, returned as lowercase hex,
 * uppercase hex or Base64. The stream and file-path variants read the whole content into memory
 * through inputToByteArray and pass the bytes to DigestUtils.md5Hex. getMD5OfFile and
 * getMD5OfFileTOBase64 instead memory-map the file and feed the mapping straight to MessageDigest.
 * The methods that catch failures print the stack trace and return "" (stream path) or null
 * (mapping and byte-array paths) rather than throwing.
 */
package com.quavatro.ingkee.network.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.ingkee.base.utils.digest.DigestUtils;
import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Locale;

@Deprecated
public class MD5Utils {

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15; bytesToHexString depends on it holding
     * exactly these 16 lowercase characters in order.
     */
    public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'};

    public static String bytesToHexString(byte[] bytes) {
        // Each byte becomes two characters, so a 16-byte MD5 digest gives a 32-character string.
        char[] str = new char[bytes.length * 2];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte byte0 = bytes[i];
            // The shift binds tighter than the mask, so this reads the high nibble even though the
            // byte is sign-extended: 0xAB becomes int 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, & 0xf
            // gives 0xA, so 'a', and the next line adds 'b'.
            str[index++] = hexDigits[byte0 >>> 4 & 0xf];
            str[index++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }


    @Deprecated
    public static String charsToHexString(char[] bytes) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            // Only the low 8 bits of each char are kept, so a char above 0xFF loses its high byte.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single-digit values, so 0x0a becomes "0a" and every char yields exactly two
            // digits.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * @return MD5 result
     */
    @Deprecated
    public static String encode(String str) {
        // Null or empty input returns "" instead of the digest of zero bytes.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        return encode(str.getBytes());
    }

    @Deprecated
    public static String geFileInputStreamMD5(InputStream md5InputStream) {
        String md5Result = "";
        try {
            // The whole stream is buffered in memory before hashing; this method does not close
            // the stream.
            byte[] fileBytes = inputToByteArray(md5InputStream);
            md5Result = DigestUtils.md5Hex(fileBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure md5Result stays "", so callers get "" rather than an exception.
        return !TextUtils.isEmpty(md5Result) ? md5Result.trim() : md5Result;
    }

    @Deprecated
    public static String getFileMD5(File file) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return geFileInputStreamMD5(in);
        } finally {
            // Runs on every path once the stream is open, including when hashing fails.
            IOUtils.close(in);
        }
    }

    @Deprecated
    public static String getFilePathMD5(String filePath) throws IOException {
        InputStream in = new FileInputStream(filePath);
        return geFileInputStreamMD5(in);
    }

    @Deprecated
    public static String getMD5OfFile(File f) {
        String result = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            // Maps the whole file read-only, using f.length() as the size, so the content is never
            // copied into a heap array.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    f.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Locale.ENGLISH keeps the uppercase conversion independent of the device locale.
            result = bytesToHexString(md5.digest()).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        // null when opening, mapping or digesting fails.
        return result;
    }

    @Deprecated
    public static String getMD5OfFileTOBase64(File f) {
        String result = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
                    f.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // NO_WRAP leaves out line breaks, so a 16-byte digest encodes to 24 characters ending
            // in "==".
            result = Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        // Only a non-null, non-empty result is trimmed; null from a failure is passed through.
        if (!TextUtils.isEmpty(result)) {
            return result.trim();
        }
        return result;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the caller owns the stream and
     * must close it.
     */
    public static byte[] inputToByteArray(InputStream input) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len = 0;
        byte[] buff = new byte[4096];
        while (-1 != (len = input.read(buff))) {
            outputStream.write(buff, 0, len);
        }
        byte[] bytes = outputStream.toByteArray();
        return bytes;
    }

    @Deprecated
    public static boolean md5CheckSum(InputStream zipStream, String md5) throws IOException {
        String fileMD5 = geFileInputStreamMD5(zipStream);
        // The comparison is exact and case-sensitive against the format geFileInputStreamMD5
        // produces; a null md5 gives false, and a failed read ("") matches only an expected "".
        if (fileMD5.equals(md5)) {
            return true;
        }
        return false;
    }

    @Deprecated
    public static String encode(byte[] bytes) {
        // Stays null if the digest cannot be computed, so callers must handle a null return.
        String encryptStr = null;
        try {
            // 指定摘要算法类型
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 传入需要计算摘要的内容
            digest.update(bytes);
            // 计算摘要并转为十六进制
            encryptStr = bytesToHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptStr;
    }
}
