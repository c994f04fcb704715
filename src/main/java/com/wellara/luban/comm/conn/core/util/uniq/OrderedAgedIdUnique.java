/*
 * Keeps recently recorded ids in a descending TreeSet and removes each one after a fixed delay by
 * scheduling a task on the supplied executor. getMaxId reads the head of the set, so it reports
 * the largest id still held. Every public method and the scheduled removal synchronize on the
 * instance, so the removal task cannot interleave with record, isDuplicated or getMaxId.
 */
package com.wellara.luban.comm.conn.core.util.uniq;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import xin.banana.base.Optional;

public class OrderedAgedIdUnique implements IdUnique {
    /**
     * Reverse order makes first() the largest id.
     */
    private final SortedSet<Long> mIds = new TreeSet<>(Collections.reverseOrder());
    private final long mEffectiveTime;
    private final TimeUnit mTimeUnit;
    private final ScheduledExecutorService mSingleThreadExecutor;

    public OrderedAgedIdUnique(long effectiveTime, TimeUnit timeUnit, ScheduledExecutorService singleThreadExecutor) {
        mEffectiveTime = effectiveTime;
        mTimeUnit = timeUnit;
        mSingleThreadExecutor = singleThreadExecutor;
    }

    @Override
    public synchronized Optional<Long> getMaxId() {
        if (mIds.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(mIds.first());
        }
    }

    @Override
    public synchronized boolean isDuplicated(Long key) {
        return mIds.contains(key);
    }

    @Override
    public synchronized void record(Long key) {
        mIds.add(key);
        mSingleThreadExecutor.schedule(() -> remove(key), mEffectiveTime, mTimeUnit);
    }

    private synchronized void remove(Long key) {
        mIds.remove(key);
    }

    @Override
    public synchronized void clear() {
        mIds.clear();
    }
}
