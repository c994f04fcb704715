package app.util;

/**
 * Generates IDs from the current time followed by eight random digits.
 */
public class UniqueIdGenerator {
    public static byte[] lock = new byte[0];

    public static String nextId() {
        long l = 0;
        synchronized (lock) {
            l = (long) ((Math.random() + 1) * 100000000);
        }
        return System.currentTimeMillis() + String.valueOf(l).substring(1);
    }
}
