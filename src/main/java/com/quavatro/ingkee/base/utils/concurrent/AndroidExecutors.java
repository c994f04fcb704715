package com.quavatro.ingkee.base.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class AndroidExecutors {
    public static InkeThreadPoolExecutor newFixedThreadPool(int threads, ThreadFactory threadFactory) {
        return new InkeThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
}
