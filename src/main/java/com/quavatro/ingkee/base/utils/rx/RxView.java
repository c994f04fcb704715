package com.quavatro.ingkee.base.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.base.utils.Capture;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Turns Android view callbacks into RxJava Observables: each subscription attaches a listener
 * through fromListener and takes it off again on unsubscribe.
 */
public class RxView {

    /**
     * Emits the view itself on each click; a View holds only one OnClickListener, so subscribing
     * replaces any click listener set on it before.
     */
    public static <T extends View> Observable<T> clicks(final T view) {
        // Created once per clicks call, so every subscription to the returned Observable shares
        // this flag, and it stays true after the first unsubscribe.
        final Capture<Boolean> disposed = Capture.of(false);
        return fromListener(new Action1<Observer<? super T>>() {
            @Override
            public void call(final Observer<? super T> observer) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops a click that arrives after detach has set the flag.
                        if (!disposed.get()) {
                            observer.onNext((T) view);
                        }
                    }
                });
            }
        }, new Action0() {
            @Override
            public void call() {
                disposed.set(true);
                // Clearing the listener also releases the view's reference to the observer.
                view.setOnClickListener(null);
            }
        });
    }

    /**
     * Emits the view's Editable once per change, only from afterTextChanged; the other two
     * callbacks do nothing.
     */
    public static <V extends TextView> Observable<Editable> watchText(final V view) {
        // Keeps the watcher built on the first subscribe so detach can remove that same instance.
        final Capture<TextWatcher> textWatcherCapture = Capture.of(null);
        final Capture<Boolean> disposed = Capture.of(false);
        return fromListener(new Action1<Observer<? super Editable>>() {
            @Override
            public void call(final Observer<? super Editable> observer) {
                TextWatcher textWatcher = textWatcherCapture.get();
                if (textWatcher == null) {
                    textWatcher = new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (!disposed.get()) {
                                observer.onNext(editable);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }
                    };
                    textWatcherCapture.set(textWatcher);
                }
                view.addTextChangedListener(textWatcher);
            }
        }, new Action0() {
            @Override
            public void call() {
                TextWatcher textWatcher = textWatcherCapture.get();
                if (textWatcher != null) {
                    view.removeTextChangedListener(textWatcher);
                }
                disposed.set(true);
            }
        });
    }

    /** One listener a subscription: attach sets it (onNext on its emitter), detach takes it off at unsubscribe. */
    private static <T> Observable<T> fromListener(final Action1<Observer<? super T>> attach, final Action0 detach) {
        // With BackpressureMode.BUFFER, events are queued when the subscriber has requested fewer
        // items than have arrived.
        return Observable.create(new Action1<Emitter<T>>() {
            @Override
            public void call(Emitter<T> emitter) {
                // The emitter itself serves as the observer, so the listener's onNext goes
                // straight to the subscriber; the listener is attached before cancellation is
                // registered.
                attach.call(emitter);
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        // Runs when the subscriber unsubscribes, removing the listener that attach
                        // set.
                        detach.call();
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }
}
