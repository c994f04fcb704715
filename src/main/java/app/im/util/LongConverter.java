/*
 * Widens an Integer or Long to a primitive long; null or any other type, such as a Double or
 * String, gives 0.
 */
package app.im.util;

public class LongConverter {
    public static long toLong(Object object) {
        if(object == null) {
            return 0;
        }
        if(object instanceof Integer) {
            return (Integer) object;
        }
        if(object instanceof Long) {
            return (Long) object;
        }
        return 0;
    }
}
