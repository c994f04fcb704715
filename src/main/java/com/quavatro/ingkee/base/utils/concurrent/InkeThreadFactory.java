package com.quavatro.ingkee.base.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names its threads prefix + number, and runs them at the given Android thread priority.
 */
public class InkeThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();
    private final String prefix;
    private final int priority;
    private final boolean daemon;

    public InkeThreadFactory(String prefix, int priority, boolean daemon) {
        this.prefix = prefix;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(priority);
                runnable.run();
            }
        }, prefix + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
