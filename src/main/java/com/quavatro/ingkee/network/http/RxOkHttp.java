/*
 * Turns an OkHttp call into a cold Observable and can add delayed retries. Callers set isRetry and
 * a RetryStrategy with the chained setters, then call enqueue. Each subscription runs
 * OkHttpAfterRequestOnSubscribe, and when that emits an error the retry handler decides whether to
 * resubscribe after a delay.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.retry.RetryStrategy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import rx.Emitter;

public class RxOkHttp  {

    public boolean isRetry;
    public RetryStrategy mRetryStrategy;
    public OkHttpClient client;
    public Call call;
    public RxOkHttp(OkHttpClient client, Call call) {
        isRetry = false;
        this.client = client;
        this.call = call;
    }

    public static RxOkHttp create(OkHttpClient client, Call call) {
        return new RxOkHttp(client, call);
    }

    public Observable<NetWorkResultEntity> enqueue() {
        // BUFFER holds an emitted result until the subscriber requests it.
        return Observable.create(new OkHttpAfterRequestOnSubscribe(client, call), Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override public Observable<?> call(Observable<? extends Throwable> attempts) {
                        // Without retry enabled and a strategy, each error is passed straight on
                        // and no resubscription happens.
                        if (!isRetry || mRetryStrategy == null) {
                            return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                                @Override public Observable<?> call(Throwable throwable) {
                                    return Observable.error(throwable);
                                }
                            });
                        }
                        // Pairs each error with a count from 1 to max + 1. For max 3, errors 1 to
                        // 3 wait getRetryInterval(1), (2) and (3) milliseconds and then retry, and
                        // the fourth error is emitted. The extra element keeps the zip from
                        // completing, which would end the stream without an error, before that
                        // last error arrives.
                        return attempts.zipWith(Observable.range(1, mRetryStrategy.getMaxRetryCount() + 1), new Func2<Throwable, Integer, Observable<Long>>() {
                            @Override public Observable<Long> call(Throwable throwable, Integer retryCount) {
                                if (retryCount > mRetryStrategy.getMaxRetryCount()) {
                                    return Observable.error(throwable);
                                }
                                return Observable.timer(mRetryStrategy.getRetryInterval(retryCount), TimeUnit.MILLISECONDS);
                            }
                        }).flatMap(new Func1<Observable<Long>, Observable<Long>>() {
                            // Flattens the timers so that a retry fires when each timer emits.
                            @Override public Observable<Long> call(Observable<Long> next) {
                                return next;
                            }
                        });
                    }
                });
    }

    public RxOkHttp setIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
        return this;
    }

    public RxOkHttp setRetryStrategy(RetryStrategy retryStrategy) {
        mRetryStrategy = retryStrategy;
        return this;
    }

}
