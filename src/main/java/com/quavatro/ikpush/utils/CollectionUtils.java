/*
 * Small helpers for building Android Pair values and read-only ordered maps, rejecting null keys.
 */
package com.quavatro.ikpush.utils;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.base.utils.guava.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtils {

    @SafeVarargs
    public static <K, V> Map<K, V> dict(final Pair<K, V>... kvs) {
        final LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> kv : kvs) {
            map.put(Preconditions.checkNotNull(kv.first), kv.second);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * True for both a null and an empty collection.
     */
    public static <V> boolean isEmpty(@Nullable final Collection<V> vs) {
        return vs == null || vs.isEmpty();
    }

    /**
     * A null key is rejected through checkNotNull, while a null value is allowed.
     */
    public static <K, V> Pair<K, V> pair(@NonNull final K k, @Nullable V v) {
        return Pair.create(Preconditions.checkNotNull(k), v);
    }
}
