/*
 * Builds string IDs from the current millisecond time followed by an eight-digit random suffix.
 */
package com.obronix.common.newimcomponent.util;

public class IDUtils {
    private final static long SUFFIX_BASE = 100000000L;
    private static byte[] lock = new byte[0];

    public static String createID() {
        long suffix;
        synchronized (lock) {
            // 生成一个0～1之间的随机double
            // 加1后乘以SUFFIX_BASE得到一个9位整数，去掉首位后作为8位后缀
            suffix = (long) ((Math.random() + 1) * SUFFIX_BASE);
        }

        // Random 0.0012 gives 100120000, trimmed to "00120000", so leading zeros survive and the
        // suffix is always eight digits.
        return System.currentTimeMillis() + String.valueOf(suffix).substring(1);
    }
}
