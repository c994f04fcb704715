/*
 * Runs one upload as an RxJava emitter action. It builds a PUT or POST request from the
 * ReqUploadParam, attaches headers and either raw bytes or a file, and hands the request to
 * UploadManager.addTask together with a listener. That listener forwards add, progress, error and
 * finish callbacks to the optional UploadProgressListener on the main thread. It ends the stream
 * by emitting a single RspUpLoad followed by onCompleted, so a failure arrives as a value with
 * success false rather than as an Rx error.
 */
package com.quavatro.ingkee.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.HttpHeaders;
import com.quavatro.ingkee.network.http.request.BaseBodyRequest;
import com.quavatro.ingkee.network.http.request.PostRequest;
import com.quavatro.ingkee.network.http.request.PutRequest;
import com.quavatro.ingkee.network.http.responser.RspUpLoad;
import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;

import rx.Emitter;

public class UploadAfterRequestOnSubscribe implements Action1<Emitter<RspUpLoad>> {

    public UploadManager uploadManager;
    public ReqUploadParam mReqUploadParam;
    public UploadProgressListener uploadListener;

    public UploadAfterRequestOnSubscribe(UploadManager uploadManager, ReqUploadParam reqDonwloadParam, UploadProgressListener listener) {
        this.uploadManager = uploadManager;
        this.mReqUploadParam = reqDonwloadParam;
        this.uploadListener = listener;
    }
    /**
     * Copies every entry of the map into a new HttpHeaders; a null map yields empty headers.
     */
    private HttpHeaders addHeader(Map<String,String> headerMap) {
        HttpHeaders headers = new HttpHeaders();
        if (null != headerMap) {
            for (String key : headerMap.keySet()) {

                String value = headerMap.get(key);
                headers.put(key, value);

            }

        }
        return headers;
    }

    @Override
    public void call(final Emitter<RspUpLoad> uploadInfoEmitter) {

        BaseBodyRequest<?> request;

        // The comparison is exact and case-sensitive, so any other value, including lowercase put,
        // builds a POST; method must not be null.
        if (mReqUploadParam.method.equals("PUT")) {
            request = new PutRequest(mReqUploadParam.requestUrl);
        } else {
            request = new PostRequest(mReqUploadParam.requestUrl);
        }

        request.headers(addHeader(mReqUploadParam.headerMap));
        // Raw bytes take precedence over a file when both are set; with neither, no body is
        // attached.
        if (null != mReqUploadParam.bytes) {
            request.upBytes(mReqUploadParam.bytes);
        } else if (null != mReqUploadParam.file) {
            request.params(mReqUploadParam.file);
        }

        UploadListener<RspUpLoad> listener = new UploadListener<RspUpLoad>() {

            @Override
            public void onAdd(final UploadInfo uploadInfo) {
                if (uploadListener != null) {
                    // Each callback posts to a new main-looper Handler, so uploadListener runs on
                    // the UI thread whatever thread the upload reports from.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onAdd(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, final Exception e) {

                if (uploadListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onError(uploadInfo, errorMsg, e);
                        }
                    });
                }

                // Failure is reported through onNext with success false and the stream then
                // completes, so subscribers never see onError from this path.
                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setSuccess(false);
                rspUpLoad.setErrorMessage(errorMsg);
                rspUpLoad.setReqUploadParam(mReqUploadParam);
                uploadInfoEmitter.onNext(rspUpLoad);
                uploadInfoEmitter.onCompleted();

                Log.e("IKNetwork", Log.getStackTraceString(e));
            }

            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                if (uploadListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadListener.onProgress(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onFinish(RspUpLoad result) {
                if (uploadListener != null) {
                    Observable.just(result).
                            observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Action1<RspUpLoad>() {
                                @Override
                                public void call(RspUpLoad rspUpLoad) {
                                    uploadListener.onFinish(rspUpLoad);
                                }
                            }).subscribe(new DefaultSubscriber<RspUpLoad>("UploadAfterRequestOnSubscribe UploadListener<RspUpLoad> listener  onFinish"));
                }
                // Only the delivery to uploadListener is moved to the main thread, while the
                // emitter here is signalled at once on the current thread, so a subscriber may
                // receive the result before uploadListener.onFinish runs.
                uploadInfoEmitter.onNext(result);
                uploadInfoEmitter.onCompleted();

            }


            @Override
            public RspUpLoad parseNetworkResponse(Response response) throws Exception {
                RspUpLoad rspUpLoad = new RspUpLoad();
                rspUpLoad.setReqUploadParam(mReqUploadParam);
                // A 2xx response with an empty body counts as success with error code 0, and a
                // non-empty body is handed to rspUpLoad.parser. Any other status gives a failure
                // that carries the HTTP status message, and headers are stored only for successful
                // responses.
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    rspUpLoad.setHeaders(response.headers());
                    if (TextUtils.isEmpty(json)) {
                        rspUpLoad.setSuccess(true);
                        rspUpLoad.setErrorCode(0);
                    } else {
                        rspUpLoad.parser(json);
                    }
                } else {
                    rspUpLoad.setSuccess(false);
                    rspUpLoad.setErrorMessage(response.message());
                }
                return rspUpLoad;
            }

        };

        uploadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
            }
        });

        // The task is registered under taskTag; the listener built above is the only route by
        // which this emitter receives a value and completes.
        uploadManager.addTask(mReqUploadParam.taskTag, request, listener);
    }
}
