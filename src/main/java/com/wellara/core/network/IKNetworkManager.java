/*
 * A single shared OkHttp client wrapper builds GET, POST and PUT requests from request
 * descriptors, sends them asynchronously and reports results through several callback styles. The
 * client is created lazily: every public send method first calls initIfNeed, which finds the
 * running Application by reflection and hands it to init(Context); that builds a client with fixed
 * timeouts and a 10 MiB disk cache, unless a client already exists. buildRequest and
 * buildPutRequest turn descriptors into OkHttp requests, and the send methods enqueue them. They
 * map build errors, transport errors, parse failures and HTTP status codes onto the constant codes
 * below. The older upload listener and ProgressListenerV3 are adapted onto ProgressListenerV2 so
 * that one upload path does the work.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.Progressive;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.utils.ReflectUtils;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class IKNetworkManager {
    /**
     * Codes passed to failure callbacks. HTTP_EXCEPTION covers exceptions while building a request
     * and transport IOExceptions. RESULT_EXCEPTION covers a missing upload file or a non-2xx PUT
     * response. PARSE_EXCEPTION is used when needParse is set and parsing fails or no response
     * object was given.
     */
    public static final int HTTP_EXCEPTION = 1001;
    public static final int RESULT_EXCEPTION = 1002;
    public static final int PARSE_EXCEPTION = 1003;

    /**
     * buildRequest only handles GET and POST, so a BaseRequest marked PUT yields a null request,
     * which the send methods log and drop; uploads go through buildPutRequest instead.
     */
    public enum REQ_TYPE {//请求方式
        GET,
        POST,
        PUT
    }

    /**
     * Only read for POST, where it picks the RequestBodyConvert method; GET ignores it.
     */
    public enum BUILD_TYPE {//数据构建方式
        FORM_DATA,
        BYTE,
        JSON,
        TEXT
    }

    /**
     * onSuccess gets either the parsed result entity or the raw response string, depending on the
     * request's needParse flag.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T body);

        void onFailure(int code);
    }

    /**
     * Created eagerly, so every caller shares the same instance and the same mOkHttpClient field.
     */
    public static final IKNetworkManager sInstance = new IKNetworkManager();

    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    public OkHttpClient mOkHttpClient;

    public OkHttpClient getClient() {
        return mOkHttpClient;
    }

    /**
     * Replaces the current client whenever a non-null one is given, even after init(Context) has
     * run, so later calls use the new client.
     */
    public void init(OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            this.mOkHttpClient = okHttpClient;
        }
    }

    /**
     * Does nothing if a client already exists, which keeps the lazy call from initIfNeed from
     * rebuilding the client on each request.
     */
    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);

        // okhttp 磁盘缓存
        File cacheDir = null;
        // Prefers the external cache directory when external storage is mounted, otherwise the
        // internal cache; the files directory is the last fallback when either returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        // 1024 * 1024 * 10 = 10485760 bytes, a 10 MiB limit for OkHttp's response cache.
        Cache cache = new Cache(cacheDir.getAbsoluteFile(), 1024 * 1024 * 10);
        builder.cache(cache);
        // Goes through init(OkHttpClient) so both entry points set the field the same way.
        init(builder.build());
    }


    /**
     * Returns null for a null descriptor or a type other than GET or POST. Exceptions thrown by
     * the body converters are not caught here; the callers catch them and report HTTP_EXCEPTION.
     */
    private Request buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }

        Request httpRequest = null;
        switch (request.reqType) {
            case GET: {
                Request.Builder builder = new Request.Builder();
                builder.url(request.reqUrl);
                builder.method("GET", (RequestBody) null);

                Map<String, String> headers = request.headers;
                if (headers != null) {
                    // Headers.of replaces every header on the builder with the descriptor's map.
                    builder.headers(Headers.of(headers));
                }
                httpRequest = builder.build();
                break;
            }
            case POST: {
                RequestBody body = null;
                switch (request.buildType) {
                    case JSON:
                        body = RequestBodyConvert.convertForJSON(request);
                        break;
                    case TEXT:
                        body = RequestBodyConvert.mapForBody(request.reqBody);
                        break;
                    case FORM_DATA:
                        body = RequestBodyConvert.convertForForm(request);
                        break;
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(request.extInfo);
                        break;
                    // With no matching build type the body stays null, and OkHttp's post rejects a
                    // null body by throwing; callers turn that into HTTP_EXCEPTION.
                    default: break;
                }
                Request.Builder builder = new Request.Builder();
                builder.url(request.reqUrl);
                builder.post(body);

                Map<String, String> headers = request.headers;
                if (headers != null) {
                    builder.headers(Headers.of(headers));
                }
                httpRequest = builder.build();
                break;
            }
            default: break;
        }
        return httpRequest;
    }

    /**
     * Returns null when the file at filePath does not exist, which putAsyncHttp reports as "File
     * Not Found". The identity hash of the new File object becomes the id that progress callbacks
     * report, so it differs from call to call.
     */
    private Request buildPutRequest(UploadRequest request, Progressive listener) {
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }

        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(file), MediaType.parse(request.contentType), file, listener);

        Request.Builder builder = new Request.Builder();
        builder.url(request.reqUrl);
        builder.put(body);
        Map<String, String> headers = request.headers;
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return builder.build();
    }

    /**
     * Builds the request from req.reqType as already set; it does not force GET, so this method
     * and the legacy postAsyncHttp behave identically.
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest req, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }
        // A null request here means an unsupported type, and the callback is never invoked, so
        // callers get neither success nor failure.
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        // The Callback methods run on OkHttp's dispatcher threads, not on the calling thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                if (callback == null) {
                    return;
                }

                String responseBody = IKNetworkManager.this.getResponseBody(httpResponse);
                // With needParse, success depends on parserBody returning true, and the caller
                // gets getResultEntity instead of the text; for example, a null baseResponse
                // always ends in PARSE_EXCEPTION.
                if (req.needParse) {
                    if (baseResponse != null && baseResponse.parserBody(responseBody)) {
                        callback.onSuccess(baseResponse.getResultEntity());
                    } else {
                        callback.onFailure(PARSE_EXCEPTION);
                    }
                } else {
                    // The raw string may be null when the response has no body.
                    callback.onSuccess(responseBody);
                }
            }
        });
    }

    /**
     * Same steps as the legacy getAsyncHttp; the HTTP method still comes from req.reqType.
     */
    public <T extends BaseResponse> void postAsyncHttp(BaseRequest req, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(HTTP_EXCEPTION);
            }
            return;
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                if (callback == null) {
                    return;
                }

                String responseBody = IKNetworkManager.this.getResponseBody(httpResponse);
                if (req.needParse) {
                    if (baseResponse != null && baseResponse.parserBody(responseBody)) {
                        callback.onSuccess(baseResponse.getResultEntity());
                    } else {
                        callback.onFailure(PARSE_EXCEPTION);
                    }
                } else {
                    callback.onSuccess(responseBody);
                }
            }
        });
    }

    public <T> void getAsyncHttp(BaseRequest req, final NetworkCallbackV2<T> callback) {
        // Overwrites reqType on the caller's descriptor, so a reused BaseRequest keeps the method
        // of its last call.
        req.reqType = REQ_TYPE.GET;
        asyncHttp(req, callback, null);
    }

    public <T> void postAsyncHttp(BaseRequest req, final NetworkCallbackV2<T> callback) {
        req.reqType = REQ_TYPE.POST;
        asyncHttp(req, callback, null);
    }

    public <T> void getAsyncHttp(BaseRequest req, final NetworkCallbackV3<T> callback) {
        req.reqType = REQ_TYPE.GET;
        asyncHttp(req, null, callback);
    }

    public <T> void postAsyncHttp(BaseRequest req, final NetworkCallbackV3<T> callback) {
        req.reqType = REQ_TYPE.POST;
        asyncHttp(req, null, callback);
    }

    /**
     * V2: 仅成功的响应回调 onSuccess, 其余回调 onFailure(状态码); V3: 收到响应即回调 onSuccess(状态码)
     * 回调的泛型为 byte[] 时返回原始字节, 否则返回字符串
     */
    private void asyncHttp(BaseRequest req, final NetworkCallbackV2 callbackV2, final NetworkCallbackV3 callbackV3) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
            if (callbackV2 != null) {
                callbackV2.onFailure(HTTP_EXCEPTION, req.reqUrl, e);
            }
            if (callbackV3 != null) {
                callbackV3.onFailure(HTTP_EXCEPTION, String.valueOf(e.getMessage()), e);
            }
            return;
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        // Decided once before enqueuing: when the callback's generic types include byte[], the raw
        // bytes are delivered instead of a decoded string.
        final boolean needBytes = ReflectUtils.getGenericClasses(callbackV2 != null ? callbackV2 : callbackV3).contains(byte[].class);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                if (callbackV2 != null) {
                    callbackV2.onFailure(HTTP_EXCEPTION, req.reqUrl, e);
                }
                if (callbackV3 != null) {
                    callbackV3.onFailure(HTTP_EXCEPTION, String.valueOf(e.getMessage()), e);
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) throws IOException {
                Object body;
                try {
                    // Both bytes() and getResponseBody consume and close the body. On an
                    // IOException the response is closed and the failure goes through onFailure,
                    // so the caller sees HTTP_EXCEPTION as for a transport error.
                    body = needBytes ? httpResponse.body().bytes() : IKNetworkManager.this.getResponseBody(httpResponse);
                } catch (IOException e) {
                    httpResponse.close();
                    onFailure(httpCall, e);
                    return;
                }
                // V3 gets every response with its status code, for example a 404 with its body. V2
                // gets onSuccess only for 2xx; a 500 becomes onFailure(500, url, null) after the
                // body has been read.
                if (callbackV3 != null) {
                    callbackV3.onSuccess(req.reqUrl, httpResponse.code(), httpResponse.headers(), body);
                } else if (httpResponse.isSuccessful()) {
                    callbackV2.onSuccess(req.reqUrl, httpResponse.headers(), body);
                } else {
                    callbackV2.onFailure(httpResponse.code(), req.reqUrl, null);
                }
            }
        });
    }

    /**
     * 不再推荐使用, 请使用 {@link #putAsyncHttp(UploadRequest, ProgressListenerV2)}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> map,
                                                      final ProgressListener listener) {
        // Replaces any headers already set on the upload descriptor with the given map.
        request.headers = map;
        putAsyncHttp(request, listener);
    }

    /**
     * 不再推荐使用, 请使用 {@link #putAsyncHttp(UploadRequest, ProgressListenerV2)}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, final ProgressListener listener) {
        // Wraps the old listener as a V2 listener; onFinished drops the Response because the old
        // interface takes none. A null listener is passed on as null.
        ProgressListenerV2 innerListenerV2 = null;
        if (null != listener) {
            innerListenerV2 = new ProgressListenerV2() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(long total, long progress, boolean done, int id) {
                    listener.onProgress(total, progress, done, id);
                }

                @Override
                public void onFinished(Response httpResponse) {
                    listener.onFinished();
                }

                @Override
                public void onFailure(int code, String e) {
                    listener.onFailure(code, e);
                }
            };
        }
        putAsyncHttp(request, innerListenerV2);
    }

    /**
     * Order matters. A missing file fails with RESULT_EXCEPTION before onStart. onStart is called
     * on the calling thread before enqueue, so it always comes before any progress or completion
     * callback.
     */
    public void putAsyncHttp(UploadRequest request, final ProgressListenerV2 listener) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request httpRequest = buildPutRequest(request, listener);
        if (httpRequest == null) {
            NetworkLogger.e("request can not be null!");
            if (listener != null) {
                listener.onFailure(RESULT_EXCEPTION, "File Not Found");
            }
            return;
        }

        Call httpCall = mOkHttpClient.newCall(httpRequest);

        if (listener != null) {
            listener.onStart();
        }

        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call httpCall, Response httpResponse) {
                // Only 2xx counts as finished, and the Response is handed to onFinished without
                // being closed here. Other statuses report RESULT_EXCEPTION with a fixed message
                // and no status code.
                if (httpResponse.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished(httpResponse);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(RESULT_EXCEPTION, "Result Error");
                    }
                }
            }
        });
    }

    /**
     * Adapts a V3 listener onto the V2 path, adding the request URL to the completion callback.
     */
    public void putAsyncHttp(UploadRequest request, final ProgressListenerV3 listener) {
        putAsyncHttp(request, new ProgressListenerV2() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onProgress(long total, long progress, boolean done, int id) {
                listener.onProgress(total, progress, done, id);
            }

            @Override
            public void onFinished(Response httpResponse) {
                listener.onFinished(request.reqUrl, httpResponse);
            }

            @Override
            public void onFailure(int code, String e) {
                listener.onFailure(code, e);
            }
        });
    }

    /**
     * Reflection on ActivityThread.currentApplication yields the process Application. Any
     * exception is printed and swallowed, leaving the client null, so the caller then logs "please
     * init" and returns without calling back.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                Application application = null;
                // 通过反射获取当前 Application 进行初始化
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);

                if (application != null) {
                    init(application);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole body as text, defaulting to UTF-8. request(Long.MAX_VALUE) buffers
     * everything the source can supply; if it throws, whatever was buffered so far is decoded.
     * Reading a clone leaves the buffer itself untouched, and the finally block always closes the
     * body.
     */
    private String getResponseBody(Response httpResponse) {
        if (httpResponse == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        ResponseBody body = httpResponse.body();
        if (body == null) {
            return null;
        }

        BufferedSource source = body.source();
        try {
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // Uses the charset declared in Content-Type, for example "text/plain;
                // charset=ISO-8859-1" decodes as Latin-1. With none declared the UTF-8 default is
                // returned, and an unsupported name is caught and keeps UTF-8.
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        try {
            return buffer.clone().readString(charset);
        } finally {
            body.close();
        }
    }
}
