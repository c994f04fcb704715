/*
 * Provides one lazily created scheduler that runs work on the looper of a light background thread,
 * reached through workThread().
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 工作线程调度器
 */

public class WorkSchedulers {

    public static final AtomicReference<WorkSchedulers> INSTANCE = new AtomicReference<WorkSchedulers>();
    public final Scheduler workThreadScheduler;

    public WorkSchedulers() {
        workThreadScheduler = AndroidSchedulers.from(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());
    }

    public  static WorkSchedulers getInstance() {
        for (;;) {
            WorkSchedulers current = INSTANCE.get();
            if (current != null) {
                return current;
            }
            // Racing callers may each build an instance, but compareAndSet publishes only the
            // first one; the others loop and return the stored instance.
            current = new WorkSchedulers();
            if (INSTANCE.compareAndSet(null, current)) {
                return current;
            }
        }
    }


    public static Scheduler workThread() {
        return getInstance().workThreadScheduler;
    }
}
