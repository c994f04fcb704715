/*
 * List helpers that build a new ArrayList by filtering or mapping with a Transform callback. A
 * null source gives an empty list, not an exception.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils2 {
    public static <T> List<T> filter(List<T> source, Transform<T, Boolean> where) {
        List<T> ret = new ArrayList<T>();
        if (source != null) {
            for (T t : source) {
                // The predicate's Boolean is auto-unboxed, so a predicate that returns null throws
                // NullPointerException.
                if (where.call(t)) {
                    ret.add(t);
                }
            }
        }
        return ret;
    }

    public static <T, R> List<R> map(List<T> source, Transform<T, R> conv) {
        List<R> res = new ArrayList<R>();
        if (source == null || source.isEmpty()) {
            return res;
        } else {
            for (T t : source) {
                // Results keep source order, and null results from conv are kept.
                res.add(conv.call(t));
            }
            return res;
        }
    }


    public interface Transform<T, R> {
        R call(T t);
    }
}
