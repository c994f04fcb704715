/*
 * A reusable RxJava subscriber that ignores emitted items and completion and only logs errors,
 * wrapping each failure with a message supplied by the caller.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * 默认订阅者，只打印异常（详细的）
 */
public class DefaultSubscriber<T> extends Subscriber<T> {
    /**
     * Stays empty unless the constructor sets it; since it is public, callers may also assign it
     * before an error arrives.
     */
    public String errorMessage = "";

    public DefaultSubscriber() {
    }

    public DefaultSubscriber(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
		// Wrapping keeps the original throwable as the cause, so the logged trace under tag
		// IKNetwork shows both the custom message and the underlying failure.
		Log.e("IKNetwork", Log.getStackTraceString(new InkeSubscriberException(errorMessage, e)));
    }

    @Override
    public void onNext(T t) {
    }

    public static class InkeSubscriberException extends RuntimeException {
        public InkeSubscriberException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }
}
