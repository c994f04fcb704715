/*
 * Turns one upload request into an RxJava 1 Observable of RspUpLoad. enqueue takes the shared
 * UploadManager and moves subscription onto WorkSchedulers.workThread(). It then flatMaps to a
 * source built by UploadAfterRequestOnSubscribe with BUFFER backpressure, which queues emissions
 * when the subscriber is slow. Nothing is uploaded until someone subscribes.
 */
package com.quavatro.ingkee.network.upload;

import com.quavatro.ingkee.network.download.NetworkService;
import com.quavatro.ingkee.network.http.WorkSchedulers;
import com.quavatro.ingkee.network.http.responser.RspUpLoad;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import rx.Observable;
import rx.functions.Func1;

import rx.Emitter;

public class RxUpload {

    public static RxUpload create() {
        return new RxUpload();
    }


    /**
     * The lock covers only building the chain; the upload itself starts later on subscription,
     * outside it.
     */
    public synchronized Observable<RspUpLoad> enqueue(final ReqUploadParam reqDonwloadParam, final UploadProgressListener listener) {
        final UploadManager uploadManager = NetworkService.getUploadManager();
        return Observable
                .just(uploadManager)
                .subscribeOn(WorkSchedulers.workThread())
                .flatMap(new Func1<UploadManager, Observable<RspUpLoad>>() {

                    @Override
                    public Observable<RspUpLoad> call(UploadManager uploadManager) {
                        // Created inside flatMap, so a new source exists for each subscription and
                        // is built on the worker thread.
                        return Observable.<RspUpLoad>create(new UploadAfterRequestOnSubscribe(uploadManager, reqDonwloadParam, listener), Emitter.BackpressureMode.BUFFER);
                    }
                });
    }
}
