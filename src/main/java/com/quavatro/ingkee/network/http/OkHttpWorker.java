/*
 * Builds GET, POST and PUT requests with optional headers and returns them as Observables through
 * RxOkHttp, or starts a file download that reports its progress to a ProgressListener. The request
 * methods share one client from OkHttpClientManager and differ only in the HTTP method. The
 * download uses a derived client whose interceptor wraps each response body, so reading the body
 * reports progress.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.retry.RetryStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

public class OkHttpWorker {

  /**
   * Media types for UTF-8 JSON and plain-text bodies, parsed once.
   */
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * Builds a GET request and hands the client and call to RxOkHttp. Nothing is sent until the
     * Observable is subscribed. Retries happen only when isRetry is true and retryStrategy is not
     * null.
     */
    public static synchronized Observable<NetWorkResultEntity> getObservable(String url, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority){
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder,headers);
        builder.url(url);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }

    /**
     * Copies each map entry with header(), which replaces an earlier value of the same name
     * instead of adding a second one; a null map leaves the builder unchanged.
     */
    public static Request.Builder addHeader(Request.Builder builder,Map<String, String> headers){
        if (headers == null)return builder;
        Iterator iterator = headers.keySet().iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();
            builder.header(next, headers.get(next));
        }
        return builder;
    }

    /**
     * Same flow as getObservable, with the body sent by POST.
     */
    public static synchronized Observable<NetWorkResultEntity> postObservable(String url, RequestBody requestBody, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority){
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder,headers);
        builder.url(url);
        builder.post(requestBody);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }

    /**
     * Same flow as getObservable, with the body sent by PUT.
     */
    public static synchronized Observable<NetWorkResultEntity> putObservable(String url, RequestBody requestBody, Map<String, String> headers, boolean isRetry, RetryStrategy retryStrategy, Priority priority){
        Request.Builder builder = new Request.Builder();
        builder = addHeader(builder,headers);
        builder.url(url);
        builder.put(requestBody);
        Request request = builder.build();
        Call call = OkHttpClientManager.getClient().newCall(request);
        return RxOkHttp.create(OkHttpClientManager.getClient(), call).setIsRetry(isRetry).setRetryStrategy(retryStrategy).enqueue();
    }

    /**
     * Starts the download asynchronously and returns the call at once so the caller can cancel it.
     * The file at destPath is created or overwritten. Failures, including non-2xx status codes, go
     * to progressListener.onFailure, and progress arrives through update as the body is read.
     */
    public static synchronized Call downLoad(String url, final String destPath, final ProgressListener progressListener){
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Call call = newIterClient(OkHttpClientManager.getClient(), progressListener).newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressListener.onFailure(call,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    byte[] buf = new byte[1024];
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        // A non-2xx response becomes an IOException naming the status code, and
                        // the unread body is closed.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            progressListener.onFailure(call, new IOException("Unexpected code " + response.code()));
                            return;
                        }
                        inputStream = response.body().byteStream();
                        File destFile = new File(destPath);
                        outputStream = new FileOutputStream(destFile);
                        int len = 0;
                        // Each read pulls bytes through ProgressResponseBody, and that is what
                        // drives the progress callbacks.
                        while ((len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        progressListener.onFailure(call, e);
                    }finally {
                        if(outputStream != null){
                            outputStream.flush();
                            outputStream.close();
                        }
                    }
            }
        });
        return call;
    }
    /**
     * Derives a client from the given one and adds an interceptor that swaps each response body
     * for a ProgressResponseBody bound to progressListener; the original client is left as it was.
     */
    public static OkHttpClient newIterClient(OkHttpClient client, final ProgressListener progressListener){
    OkHttpClient.Builder builder = client.newBuilder();
    builder.addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            Response.Builder builder = response.newBuilder();
            builder.body(new ProgressResponseBody(response.body(), progressListener));
            return builder.build();
        }
    });
    return builder.build();
  }
}
