/*
 * Runs a subclass's background step on RxJava's io scheduler, then its foreground step on the
 * Android main thread. The package-private fields hold user profile values that subclasses can
 * share between the two steps.
 */
package com.obronix.common.user.tasks;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class UploadUserInfoBaseTask {

    int mVerified;
    String mNick = "";
    int mGender = 3;
    String mPortrait = "";
    String mVerifiedReason = "";
    String mDescription = "";

    /**
     * Each call starts a new run. The subscription is not kept, so a run cannot be cancelled. If
     * runInBackground throws, runInForeground is skipped and the stack trace is printed.
     */
    public final void execute() {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                runInBackground();
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        runInForeground();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    protected abstract void runInBackground();

    /**
     * No-op by default; runs on the main thread after the background step succeeds.
     */
    protected void runInForeground() {

    }

    /**
     * No-op hook; nothing here calls it.
     */
    public void onLoginFailed(int code) {

    }
}
