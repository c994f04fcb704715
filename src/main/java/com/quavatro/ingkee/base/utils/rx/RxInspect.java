/*
 * Installs RxJava hooks for the computation, IO and new-thread schedulers, and each hook returns
 * the scheduler it receives. Scheduler choice is therefore left unchanged, while every lookup of
 * those schedulers still passes through these callbacks.
 */
package com.quavatro.ingkee.base.utils.rx;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

/**
 * RxJava 检测
 */
public class RxInspect {
    public static void inspect() {
        // Each setter replaces whatever hook was set before for that scheduler type, so calling
        // this discards earlier hooks.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
        RxJavaHooks.setOnNewThreadScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return scheduler;
            }
        });
    }
}
