package com.quavatro.ingkee.base.utils.rx;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;

import m.r.f_2;
import m.r.g_2;
import m.s.a_2;

public class RxSchedulersAdaption {

    /**
     * 使用自己定义的线程池, 而不是使用RxJava默认的线程池。
     */
    public static void optimizeSchedulerForAndroid() {
        f_2.f().a(new g_2() {
            @Override
            public m.g_2 getComputationScheduler() {
                return a_2.a(ThreadPools.COMPUTATION_THREAD_POOL.get());
            }

            @Override
            public m.g_2 getIOScheduler() {
                return a_2.a(ThreadPools.IO_THREAD_POOL.get());
            }
        });
    }

}
