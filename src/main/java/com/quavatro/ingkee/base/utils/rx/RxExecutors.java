package com.quavatro.ingkee.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import m.g_2;
import m.k_2;
import m.s.a_2;

/**
 * 提供统一的线程池接口
 */
public enum RxExecutors implements Executor {
    Io {
        @Override
        public g_2.a_2 createWorker() {
            return a_2.d().a();
        }
    },

    Computation {
        @Override
        public g_2.a_2 createWorker() {
            return a_2.b().a();
        }
    },
    ;

    public abstract g_2.a_2 createWorker();

    public k_2 delay(m.n.a_2 action, int delayTime, TimeUnit unit) {
        return createWorker().a(action, delayTime, unit);
    }

    @Override
    public void execute(final Runnable runnable) {
        submit(RxAdapters.call(runnable));
    }

    public k_2 schedulePeriodically(m.n.a_2 action, int initialDelay, int period, TimeUnit unit) {
        return createWorker().a(action, initialDelay, period, unit);
    }

    public k_2 submit(m.n.a_2 action) {
        return createWorker().a(action);
    }

    public k_2 delay(Runnable runnable, int delayTime, TimeUnit unit) {
        return delay(RxAdapters.call(runnable), delayTime, unit);
    }

    public k_2 schedulePeriodically(Runnable runnable, int initialDelay, int period, TimeUnit unit) {
        return schedulePeriodically(RxAdapters.call(runnable), initialDelay, period, unit);
    }

    public k_2 submit(Runnable runnable) {
        return submit(RxAdapters.call(runnable));
    }
}
