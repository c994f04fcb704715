/*
 * Wraps a Runnable as an RxJava Action0 whose call() simply runs it.
 */
package com.quavatro.ingkee.base.utils.rx;

import rx.functions.Action0;

public class RxAdapters {
    public static Action0 call(final Runnable action) {
        return new Action0() {
            @Override
            public void call() {
                action.run();
            }
        };
    }
}
