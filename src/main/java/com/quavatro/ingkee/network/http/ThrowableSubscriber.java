/*
 * Subscriber that ignores completion and, on error, logs the stack trace under IKNetwork, then
 * calls onThrowable, which receives no exception details.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * 抽象错误打点
 */

public abstract class ThrowableSubscriber<T> extends Subscriber<T>{

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork",Log.getStackTraceString(e));
        onThrowable();
    }

    public  abstract void onThrowable();
}
