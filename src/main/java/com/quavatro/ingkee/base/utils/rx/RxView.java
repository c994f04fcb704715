package com.quavatro.ingkee.base.utils.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.quavatro.ingkee.base.utils.Capture;

import m.d_2;
import m.e_2;
import m.n.a_2;
import m.n.b;

import rx.observables.SyncOnSubscribe;

public class RxView {

    public static <T extends View> d_2<T> clicks(final T view) {
        final Capture<Boolean> disposed = Capture.of(false);
        return d_2.a(SyncOnSubscribe.a(new b<e_2<? super T>>() {
            @Override
            public void call(final e_2<? super T> observer) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!disposed.get()) {
                            observer.onNext((T) view);
                        }
                    }
                });
            }
        }, new a_2() {
            @Override
            public void call() {
                disposed.set(true);
                view.setOnClickListener(null);
            }
        }));
    }

    public static <V extends TextView> d_2<Editable> watchText(final V view) {
        final Capture<TextWatcher> textWatcherCapture = Capture.of(null);
        final Capture<Boolean> disposed = Capture.of(false);
        return d_2.a(SyncOnSubscribe.a(new b<e_2<? super Editable>>() {
            @Override
            public void call(final e_2<? super Editable> observer) {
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
        }, new a_2() {
            @Override
            public void call() {
                TextWatcher textWatcher = textWatcherCapture.get();
                if (textWatcher != null) {
                    view.removeTextChangedListener(textWatcher);
                }
                disposed.set(true);
            }
        }));
    }

}
