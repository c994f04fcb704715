/*
 * Computes MD5 hex digests of strings, byte arrays, streams and files through DigestUtils, and
 * signs a URL with a salted digest. String, byte and stream helpers report failure as an empty
 * string or null instead of throwing. File helpers open a stream, hand it to the stream digest and
 * close it in finally.
 */
package com.quavatro.ingkee.base.utils.common.util;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.digest.DigestUtils;
import com.quavatro.ingkee.base.utils.io.IOUtils;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MD5UtilsCompat {
    /**
     * Empty or null input returns "" without hashing. Otherwise the bytes come from the platform
     * default charset.
     */
    public static String encode(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        return encode(text.getBytes());
    }

    public static String encryptUrl(String url) {
        String salt = "";
        // Builds a 20-character salt of digits 0 to 9. The same salt is hashed into s_sg and
        // appended as s_rc.
        for (int j = 0; j < 20; j++) {
            int r = (int) (Math.random() * 10.0d);
            salt = salt + String.valueOf(r);
        }
        // A missing parameter gives null, which the concatenation below turns into the text
        // "null".
        String qid = Uri.parse(url).getQueryParameter("sid");
        String qTid = Uri.parse(url).getQueryParameter("uid");
        String qDev = Uri.parse(url).getQueryParameter("devi");
        String tqMd5 = encode("YOUR_URL_SIGN_SALT");
        // Both parameters are joined with "&", so the url must already contain a query string.
        return url + "&s_sg=" + encode(tqMd5 + qid + qTid + qDev + salt) + "&s_rc=" + salt;
    }

    /**
     * A digest failure is caught and yields "". The stream is not closed here, so the caller owns
     * it.
     */
    public static String geFileInputStreamMD5(InputStream fileInputStream) {
        String fileMD5 = "";
        try {
            fileMD5 = DigestUtils.md5Hex(fileInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(fileMD5)) {
            return fileMD5.trim();
        }
        return fileMD5;
    }

    public static String getFileMD5(File file) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return geFileInputStreamMD5(fileInputStream);
        } finally {
            IOUtils.close(fileInputStream);
        }
    }

    public static String getFilePathMD5(String file) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            String encodedFileMD5 = geFileInputStreamMD5(fileInputStream);
            return encodedFileMD5;
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    public static String getMD5OfFile(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Uppercasing uses a fixed locale so the hex letters do not depend on the device
            // locale. Any failure, including a missing file, returns null.
            return DigestUtils.md5Hex(fis).toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    public static String encode(byte[] bytes) {
        try {
            return DigestUtils.md5Hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
