/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex, two characters per
 * byte, using a shared digit table.
 */
package com.quavatro.ingkee.tracker.model;

import java.security.MessageDigest;

public class TrackerMd5Utils {

    public static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String bytesToHexString(final byte[] bytes) {
        final int l = bytes.length;
        // Output is twice the input length, so a 16-byte MD5 digest gives 32 characters.
        final char[] out = new char[l << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            // Masking after the byte widens to int drops its sign bits. For byte 0xAB (-85), the
            // high nibble gives index 10 ('a') and the low nibble index 11 ('b').
            out[j++] = TrackerMd5Utils.hexDigits[(0xF0 & bytes[i]) >>> 4];
            out[j++] = TrackerMd5Utils.hexDigits[0x0F & bytes[i]];
        }
        return new String(out);
    }

    public static String encode(final byte[] input) {
        String result = null;
        try {
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(input);
            final byte[] digest = algorithm.digest();
            result = TrackerMd5Utils.bytesToHexString(digest);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
