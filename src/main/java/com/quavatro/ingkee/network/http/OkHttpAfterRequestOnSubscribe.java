/*
 * Adapts one OkHttp request to an RxJava emitter. Each run builds a fresh call from the stored
 * call's request, enqueues it, and turns the asynchronous callback into one result followed by
 * completion, or into an error. Only a SocketTimeoutException becomes onError. Other failures
 * arrive as a normal result carrying the error message, so retry logic downstream reacts only to
 * timeouts.
 */
package com.quavatro.ingkee.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.functions.Action1;
import rx.functions.Cancellable;

import rx.Emitter;

/**
 * 执行网络请求
 */

public class OkHttpAfterRequestOnSubscribe implements Action1<Emitter<NetWorkResultEntity>> {
    public Call call;
    public OkHttpClient client;
    public OkHttpAfterRequestOnSubscribe(OkHttpClient client, Call call) {
        this.call = call;
        this.client = client;
    }

    @Override
    public void call(final Emitter<NetWorkResultEntity> stringAsyncEmitter) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    stringAsyncEmitter.onError(e);
                } else {
                    NetWorkResultEntity netWorkResultEntity = new NetWorkResultEntity("", null);
                    netWorkResultEntity.setErrorMessage(e.getMessage());
                    stringAsyncEmitter.onNext(NetworkRspInterceptor.intercept(netWorkResultEntity));
                    stringAsyncEmitter.onCompleted();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // Reading the body can fail partway through; the body is then closed and the
                    // error goes through onFailure, so a read timeout still reaches onError.
                    body = response.body().string();
                } catch (IOException e) {
                    response.body().close();
                    onFailure(call, e);
                    return;
                }
                Headers headers = response.headers();
                NetWorkResultEntity netWorkResultEntity = new NetWorkResultEntity(body, headers);
                stringAsyncEmitter.onNext(NetworkRspInterceptor.intercept(netWorkResultEntity));
                stringAsyncEmitter.onCompleted();
                response.body().close();
            }
        };
        // The cancellable reads the call field when it runs, so it cancels the call created below,
        // not the one passed to the constructor.
        stringAsyncEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                call.cancel();
            }
        });
        // An OkHttp Call can be executed only once, so each subscription, including each retry,
        // needs a new Call built from the same request.
        call = client.newCall(call.request());
        call.enqueue(callback);
    }
}
