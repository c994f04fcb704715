package com.quavatro.ingkee.base.utils.concurrent;

import android.os.HandlerThread;
import android.os.Process;

import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared threads: an IO pool, a computation pool and a background looper for light work.
 */
public class ThreadPools {

    public static final Supplier<InkeThreadPoolExecutor> IO_THREAD_POOL = Suppliers.memoize(
            new Supplier<InkeThreadPoolExecutor>() {
                @Override
                public InkeThreadPoolExecutor get() {
                    return new InkeThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                            new InkeThreadFactory("IO-Thread-", Process.THREAD_PRIORITY_BACKGROUND, true));
                }
            });

    public static final Supplier<InkeThreadPoolExecutor> COMPUTATION_THREAD_POOL = Suppliers.memoize(
            new Supplier<InkeThreadPoolExecutor>() {
                @Override
                public InkeThreadPoolExecutor get() {
                    return AndroidExecutors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(),
                            new InkeThreadFactory("Computation-Thread-", Process.THREAD_PRIORITY_BACKGROUND, true));
                }
            });

    public static final Supplier<HandlerThread> LIGHT_WORK_BG_THREAD = Suppliers.memoize(
            new Supplier<HandlerThread>() {
                @Override
                public HandlerThread get() {
                    HandlerThread thread = new HandlerThread("LightWork-Thread", Process.THREAD_PRIORITY_BACKGROUND);
                    thread.start();
                    return thread;
                }
            });
}
