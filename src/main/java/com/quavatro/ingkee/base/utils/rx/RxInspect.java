package com.quavatro.ingkee.base.utils.rx;

import m.g_2;
import m.n.p_2;
import m.r.c_2;

/**
 * RxJava 检测
 */
public class RxInspect {
    public static void inspect() {
        c_2.c(new p_2<g_2, g_2>() {
            @Override
            public g_2 call(g_2 scheduler) {
                return scheduler;
            }
        });
        c_2.b(new p_2<g_2, g_2>() {
            @Override
            public g_2 call(g_2 scheduler) {
                return scheduler;
            }
        });
        c_2.a(new p_2<g_2, g_2>() {
            @Override
            public g_2 call(g_2 scheduler) {
                return scheduler;
            }
        });
    }
}
