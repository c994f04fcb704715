/*
 * Wraps each dispatched value in a new Observable that emits it through onNext to each subscriber,
 * without completing; the signal and error overloads do nothing.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

import rx.Observable;
import rx.Subscriber;

public class RxDispatcher<T> implements Dispatcher<T> {

    /**
     * Replaced on every dispatch(T), so it must be read after the value is dispatched.
     */
    public Observable<T> observable;

    @Override
    public void dispatch(final T t) {
        observable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                subscriber.onNext(t);
            }
        });
    }

    @Override
    public void dispatch() {

    }

    @Override
    public void dispatch(NvwaError error) {

    }

}
