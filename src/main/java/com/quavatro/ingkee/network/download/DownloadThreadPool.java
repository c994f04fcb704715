/*
 * Supplies one shared download executor, created on the first request and reused after that.
 */
package com.quavatro.ingkee.network.download;

import com.quavatro.ingkee.base.utils.concurrent.AndroidExecutors;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadPoolExecutor;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

public class DownloadThreadPool {
    /**
     * Memoize keeps the built pool for later calls, and the synchronized wrapper stops concurrent
     * first calls from each building their own.
     */
    public static final Supplier<InkeThreadPoolExecutor> executorsSuppliers = Suppliers.synchronizedSupplier(Suppliers.memoize(
            new Supplier<InkeThreadPoolExecutor>() {
                @Override
                public InkeThreadPoolExecutor get() {
                    return AndroidExecutors.newFixedThreadPool(2,
                            new InkeThreadFactory("DownloadThreadPools-", 10, false));
                }
            }
    ));

    /**
     * Every instance returns the same static pool, so tasks from all callers share its two
     * threads.
     */
    public InkeThreadPoolExecutor getExecutor() {
        return executorsSuppliers.get();
    }
}
