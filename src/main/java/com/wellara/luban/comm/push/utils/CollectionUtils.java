/*
 * Helpers for Pairs and read-only ordered maps with non-null-checked keys, used to write small
 * lookup tables inline.
 */
package com.wellara.luban.comm.push.utils;

import android.util.Pair;

import com.quavatro.ingkee.base.utils.guava.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtils {
    public static <V> boolean isEmpty(Collection<V> collection) {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> kvPair : pairs) {
            map.put(Preconditions.checkNotNull(kvPair.first), kvPair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Pair<K, V> pair(K k, V v) {
        return Pair.create(Preconditions.checkNotNull(k), v);
    }

}
