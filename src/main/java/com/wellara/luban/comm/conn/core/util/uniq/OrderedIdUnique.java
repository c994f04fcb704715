/*
 * Keeps at most maxSize of the largest recorded ids in a descending TreeSet, dropping the smallest
 * whenever the bound is exceeded; all methods synchronize on the instance.
 */
package com.wellara.luban.comm.conn.core.util.uniq;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import xin.banana.base.Optional;

public class OrderedIdUnique implements IdUnique {
    private final SortedSet<Long> ids = new TreeSet<>(Collections.reverseOrder());
    private final int maxSize;

    public OrderedIdUnique(int maxSize) {
        ConnUtils.checkState(maxSize > 0);
        this.maxSize = maxSize;
    }

    @Override
    public synchronized boolean isDuplicated(Long key) {
        return ids.contains(key);
    }

    @Override
    public synchronized void record(Long key) {
        ids.add(key);
        // Example: maxSize 2 holding {9, 5}; record(7) gives {9, 7, 5}, size 3, so last() 5 is
        // removed. Recording 1 instead adds it and then removes 1 itself, so it is never reported
        // as a duplicate.
        if (ids.size() > maxSize) {
            Long last = ids.last();
            ids.remove(last);
        }
    }

    @Override
    public synchronized Optional<Long> getMaxId() {
        if (ids.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(ids.first());
        }
    }

    @Override
    public synchronized void clear() {
        ids.clear();
    }
}
