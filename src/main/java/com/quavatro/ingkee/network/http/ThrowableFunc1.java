/*
 * RxJava error mapper that logs each throwable's stack trace under IKNetwork, then lets the
 * subclass turn it into a fallback value.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.functions.Func1;

/**
 * 错误打点
 */

public abstract class ThrowableFunc1<R> implements Func1<Throwable, R>{

    @Override
    public R call(Throwable t) {
        Log.e("IKNetwork",Log.getStackTraceString(t));
        return throwableCall(t);
    }

    public  abstract R throwableCall(Throwable t);
}
