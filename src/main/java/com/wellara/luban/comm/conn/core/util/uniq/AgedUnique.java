/*
 * Duplicate detection backed by an AgedStore: record puts a key into the store with one lifetime
 * fixed at construction, and isDuplicated reports whether the store still contains it. All three
 * operations synchronize on this instance.
 */
package com.wellara.luban.comm.conn.core.util.uniq;

import com.wellara.luban.comm.conn.core.util.storage.keystore.AgedStore;

import java.util.concurrent.TimeUnit;

public class AgedUnique<T> implements Unique<T> {
    private final AgedStore<T> mKeyStore;
    private final long mEffectiveTime;
    private final TimeUnit mTimeUnit;

    public AgedUnique(AgedStore<T> keyStore, long effectiveTime, TimeUnit timeUnit) {
        mKeyStore = keyStore;
        mEffectiveTime = effectiveTime;
        mTimeUnit = timeUnit;
    }

    /**
     * 是否已经记录：即已经存在了，就认为重了
     */
    @Override
    public synchronized boolean isDuplicated(T key) {
        return mKeyStore.contain(key);
    }

    @Override
    public synchronized void record(T key) {
        // Every key gets the same duration; FreeAgedUnique takes the duration per call instead.
        mKeyStore.put(key, mEffectiveTime, mTimeUnit);
    }

    @Override
    public synchronized void clear() {
        mKeyStore.clear();
    }

}
