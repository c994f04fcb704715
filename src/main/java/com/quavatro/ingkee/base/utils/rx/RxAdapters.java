package com.quavatro.ingkee.base.utils.rx;

import m.n.a_2;

public class RxAdapters {
    public static a_2 call(final Runnable action) {
        return new a_2() {
            @Override
            public void call() {
                action.run();
            }
        };
    }
}
