package com.quavatro.ingkee.ikrequestobfuscation;

import com.quavatro.ingkee.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Random;

class Utils {
    private final static char[] sLowAlphas = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'
    };

    static String genRandomLowerString(int minLen, int maxLen) {
        // Returns an empty string when minLen is zero or negative or exceeds maxLen.
        if (minLen <= 0 || minLen > maxLen) return "";
        Random random = new Random();
        // Picks a length in [minLen, maxLen]: nextInt(maxLen - minLen + 1) adds 0 to the span, so
        // minLen 3 and maxLen 5 call nextInt(3) and give a length of 3, 4 or 5.
        if (minLen != maxLen) minLen += random.nextInt(maxLen - minLen + 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < minLen; i++) {
            int index = random.nextInt(sLowAlphas.length);
            sb.append(sLowAlphas[index]);
        }
        return sb.toString();
    }

    /**
     * Fixed-length variant, which returns an empty string for a length of zero or less.
     */
    static String genRandomLowerString(int len) {
        if (len <= 0) return "";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            int index = random.nextInt(sLowAlphas.length);
            sb.append(sLowAlphas[index]);
        }
        return sb.toString();
    }


    static long longFrom(byte[] bytes, boolean isBigEnd) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(isBigEnd ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Eight or more bytes read the first eight as a long; otherwise four are read as an int
        // and sign-extended, and fewer than four throw BufferUnderflowException. For example,
        // {0,0,0,1} gives 1 big-endian and 16777216 little-endian.
        return bytes.length >= 8 ? byteBuffer.getLong() : byteBuffer.getInt();
    }

    static byte[] md5(String srcStr) {
        try {
            // The digest is taken over the UTF-8 encoding of the string.
            return md5(srcStr.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            IKLog.w(InKeRequestObfuscation.TAG, "md5 failed: " + e);
            e.printStackTrace();
        }
        return null;
    }

    static byte[] md5(byte[] srcBytes) {
        byte[] result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(srcBytes);
            // digest returns the 16-byte MD5 hash.
            result = md5.digest();
        } catch (Exception e) {
            IKLog.w(InKeRequestObfuscation.TAG, "md5 failed: " + e);
            e.printStackTrace();
        }
        return result;
    }

    static byte[] rc4(String key, byte[] data) {
        try {
            return Rc4.base(key.getBytes("utf-8"), data);
        } catch (UnsupportedEncodingException e) {
            IKLog.w(InKeRequestObfuscation.TAG, "rc4 failed: " + e + "");
            e.printStackTrace();
        }
        return null;
    }

    static byte[] rc4(byte[] d, int offset, byte[] data) {
        return Rc4.base(d, offset, data);
    }
}
