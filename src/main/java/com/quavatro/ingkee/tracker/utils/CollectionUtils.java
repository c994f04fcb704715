/*
 * Small collection helpers. pair wraps Android's Pair.create, dict turns pairs into a read-only
 * map that keeps insertion order, and isEmpty treats null like an empty collection.
 */
package com.quavatro.ingkee.tracker.utils;

import android.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 集合的辅助类
 */
public class CollectionUtils {

    /**
     * 此类不应被实例化.
     */
    public CollectionUtils() {
        // Throwing here makes every instantiation fail even though the constructor is public.
        throw new AssertionError();
    }

    public static <K, V> Pair<K, V> pair(final K k, final V v) {
        return Pair.create(k, v);
    }

    /**
     * 按顺序将键值对放入不可修改的Map
     */
    @SafeVarargs
    public static <K, V> Map<K, V> dict(final Pair<K, V>... pairs) {
        final Map<K, V> map = new LinkedHashMap<K, V>();
        for (final Pair<K, V> pair : pairs) {
            // A repeated key overwrites the earlier value but keeps its original position in
            // iteration order.
            map.put(pair.first, pair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <V> boolean isEmpty(final Collection<V> collection) {
        return collection == null || collection.isEmpty();
    }
}
