/*
 * Same check as AgedUnique, but the caller passes the lifetime with each record call and the keys
 * live in the supplied AgedStore.
 */
package com.wellara.luban.comm.conn.core.util.uniq;

import com.wellara.luban.comm.conn.core.util.storage.keystore.AgedStore;

import java.util.concurrent.TimeUnit;

public class FreeAgedUnique<T> {
    private final AgedStore<T> mKeyStore;

    public FreeAgedUnique(AgedStore<T> keyStore) {
        mKeyStore = keyStore;
    }

    /**
     * Unlike record and clear, this read does not synchronize on the instance.
     */
    public boolean isDuplicated(T key) {
        return mKeyStore.contain(key);
    }

    public synchronized void record(T key, long effectiveTime, TimeUnit timeUnit) {
        mKeyStore.put(key, effectiveTime, timeUnit);
    }

    public synchronized void clear() {
        mKeyStore.clear();
    }

}
