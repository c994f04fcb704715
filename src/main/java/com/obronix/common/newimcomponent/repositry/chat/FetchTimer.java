/*
 * Coalesces fetch requests into periodic listener calls. requestFetch raises a pending count and
 * starts an RxJava interval if none is live. On each tick, a nonzero count is reset to zero and
 * the listener's action runs once, so any number of requests within one period yield a single
 * call. stopTimer cancels the interval, and the next requestFetch starts it again.
 */
package com.obronix.common.newimcomponent.repositry.chat;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 拉取时间
 */
public class FetchTimer {

    private Subscription timerSubscription = null;
    private long intervalMs = 5000;
    private int fetchRequestCount = 0;

    private ActionListener listener;

    public FetchTimer() {
    }

    /**
     * Only read when startTimer builds the interval, so a running timer keeps its old period until
     * restarted.
     */
    public void setIntervalMs(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void requestFetch() {
        fetchRequestCount += 1;
        // The interval is started only when none is live, so repeated requests do not push back
        // the next tick.
        if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
            startTimer();
        }
    }

    public void startTimer() {
        // Cancels any earlier interval so two timers never tick at the same time.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }

        timerSubscription = Observable.interval(intervalMs, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Requests between ticks collapse: three requestFetch calls followed by
                        // one tick run the listener once and leave the count at 0.
                        if (fetchRequestCount > 0) {
                            fetchRequestCount = 0;
                            actionImmediately();
                        }
                    }
                });
    }

    public void actionImmediately() {
        if (null != listener) {
            listener.action();
        }
    }

    public void stopTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }

    public interface ActionListener {
        void action();
    }
}
