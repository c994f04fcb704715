/*
 * Runs Runnable or Action0 tasks on RxJava's io or computation scheduler. Each call creates a
 * fresh Scheduler.Worker through createWorker and returns that worker as the Subscription, so the
 * caller can cancel the task. One-shot tasks (submit, delay, execute) are wrapped by releasing, so
 * the worker unsubscribes itself once the task has run. The Runnable overloads adapt through
 * RxAdapters.call and delegate to the Action0 versions.
 */
package com.quavatro.ingkee.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 提供统一的线程池接口
 */
public enum RxExecutors implements Executor {
    Io {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.io().createWorker();
        }
    },

    Computation {
        @Override
        public Scheduler.Worker createWorker() {
            return Schedulers.computation().createWorker();
        }
    },
    ;

    /**
     * Each call needs a new worker, because releasing unsubscribes it after one task, and
     * unsubscribing a shared worker would also cancel its other pending tasks.
     */
    public abstract Scheduler.Worker createWorker();

    public Subscription delay(Action0 action, int delayTime, TimeUnit unit) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(releasing(worker, action), delayTime, unit);
        return worker;
    }

    private static Action0 releasing(final Scheduler.Worker worker, final Action0 action) {
        return new Action0() {
            @Override
            public void call() {
                // The finally block releases the worker even when the action throws.
                try {
                    action.call();
                } finally {
                    worker.unsubscribe();
                }
            }
        };
    }

    @Override
    public void execute(final Runnable runnable) {
        submit(RxAdapters.call(runnable));
    }

    /**
     * The action is not wrapped by releasing, so the worker keeps repeating it until the caller
     * unsubscribes the returned Subscription; releasing would stop it after the first run.
     */
    public Subscription schedulePeriodically(Action0 action, int initialDelay, int period, TimeUnit unit) {
        Scheduler.Worker worker = createWorker();
        worker.schedulePeriodically(action, initialDelay, period, unit);
        return worker;
    }

    public Subscription submit(Action0 action) {
        Scheduler.Worker worker = createWorker();
        worker.schedule(releasing(worker, action));
        return worker;
    }

    public Subscription delay(Runnable runnable, int delayTime, TimeUnit unit) {
        return delay(RxAdapters.call(runnable), delayTime, unit);
    }

    public Subscription schedulePeriodically(Runnable runnable, int initialDelay, int period, TimeUnit unit) {
        return schedulePeriodically(RxAdapters.call(runnable), initialDelay, period, unit);
    }

    public Subscription submit(Runnable runnable) {
        return submit(RxAdapters.call(runnable));
    }
}
