/*
 * Makes RxJava's computation and IO schedulers run on the app's own thread pools. It registers a
 * schedulers hook whose getters wrap those executors with Schedulers.from, and new-thread
 * scheduling keeps the library default.
 */
package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import rx.Scheduler;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

public class RxSchedulersAdaption {

    /**
     * 使用自己定义的线程池, 而不是使用RxJava默认的线程池。
     */
    public static void optimizeSchedulerForAndroid() {
        // The plugin registry accepts only one schedulers hook and rejects a second registration,
        // so this should run once per process.
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getComputationScheduler() {
                return Schedulers.from(ThreadPools.COMPUTATION_THREAD_POOL.get());
            }

            @Override
            public Scheduler getIOScheduler() {
                return Schedulers.from(ThreadPools.IO_THREAD_POOL.get());
            }
        });
    }

}
