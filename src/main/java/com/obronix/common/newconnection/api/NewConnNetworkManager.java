/*
 * Wraps one shared OkHttp client for asynchronous GET and POST calls whose JSON replies are parsed
 * into a caller-supplied BaseResponse, and for PUT file uploads that report progress. Callers use
 * the static instance. Each request method first calls initIfNeed, which builds the client from
 * the current Application if init was never called. init(Context) derives the client from
 * OkHttpClientManager's client with fixed timeouts and a disk cache, then stores it through
 * init(OkHttpClient). Results and failures reach the NetworkCallback or ProgressListener on
 * OkHttp's background threads, not the caller's thread.
 */
package com.obronix.common.newconnection.api;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnNetworkManager {

    public static final String TAG = "NewConnNetworkManager";
    /**
     * Created when the class loads, but it holds no client until one of the init paths sets
     * mOkHttpClient.
     */
    public static final NewConnNetworkManager sInstance = new NewConnNetworkManager();
    /**
     * Stays null until init succeeds; every request method checks it and returns silently, with no
     * callback, while it is still null.
     */
    public OkHttpClient mOkHttpClient;

    public static NewConnNetworkManager getInstance() {
        return sInstance;
    }

    // 未初始化时通过反射获取当前 Application 完成初始化
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                // Reaches the framework's hidden currentApplication method by reflection; any
                // reflection failure is only printed and leaves the client null.
                Application application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
                if (application != null) {
                    init(application);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }
        // Later calls are ignored, so the timeouts and cache set below come only from the first
        // successful call; init(OkHttpClient) skips this check and overwrites.
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");
        File cacheDir;
        // External cache is preferred when storage is mounted, but getExternalCacheDir can still
        // return null, hence the files-dir fallback below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        // newBuilder copies the shared client's settings and keeps its connection pool, so only
        // this copy gets the timeouts and cache below.
        OkHttpClient.Builder builder = OkHttpClientManager.getClient().newBuilder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        // The cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.cache(new Cache(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024));
        init(builder.build());
    }

    /**
     * Sets the client with no checks; passing null makes the next request try initIfNeed again.
     */
    public void init(OkHttpClient OkHttpClient) {
        mOkHttpClient = OkHttpClient;
    }

    /**
     * @param request      请求参数
     * @param baseResponse 响应数据BaseResponse
     * @param callback     请求回调
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest request, final T baseResponse, final NetworkCallback callback) {
        // Lets the first request work even when no caller ran init.
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }
        Request req = null;
        try {
            req = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                // Exceptions while building, such as a malformed URL, get the same 1001 code as a
                // network failure; a null request, by contrast, returns below without any
                // callback.
                callback.onFailure(1001);
            }
            return;
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call c = mOkHttpClient.newCall(req);
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                IKLog.e(TAG, "request onFailure call = " + call.toString() + " eee = ", e);
                if (null != callback) {
                    callback.onFailure(1001); // 无网络或者请求失败
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The whole body is read whatever the HTTP status, so 4xx and 5xx replies are
                // parsed and reported through onSuccess too.
                String result = getResponseBody(response);
                if (null != callback) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // A body that is not valid JSON is only printed, and onSuccess still runs
                        // with whatever getResultEntity returns.
                        baseResponse.parserBody(result, resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    public <T extends BaseResponse> void postAsyncHttp(BaseRequest request, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        Request req = null;
        try {
            req = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure(1001);
            }
            return;
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call c = mOkHttpClient.newCall(req);
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onFailure(1001); // 无网络或者请求失败
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try {
                    // Unlike the GET path, the body is read directly; a read error closes the body
                    // and is passed to this callback's onFailure, so the caller sees 1001.
                    result = response.body().string();
                } catch (IOException e) {
                    response.body().close();
                    onFailure(call, e);
                    return;
                }
                NetworkLogger.i(result);
                if (null != callback) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        baseResponse.parserBody(result, resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(baseResponse.getResultEntity());
                }
            }
        });
    }

    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, final LinkedHashMap<String, String> headerMap, final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        // Returns null when the file does not exist, in which case the listener gets no callback
        // at all, not even onStart.
        Request req = buildPutRequest(request, headerMap, listener);
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        Call c = mOkHttpClient.newCall(req);
        if (listener != null) {
            // onStart runs on the caller's thread before the upload is queued.
            listener.onStart();
        }
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status counts as finished, and the response body is never read; any
                // other status gives 1002.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    private Request buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }
        RequestBody body = null;
        Request requestBuilder = null;
        // Only GET and POST produce a request; PUT or any other type leaves the result null, which
        // the callers log and drop without a callback.
        switch (request.reqType) {
            case GET:
                Request.Builder builder = new Request.Builder();
                builder.url(request.reqUrl);
                // A GET carries only the URL; reqBody and extInfo are ignored here.
                builder.method("GET", (RequestBody) null);
                requestBuilder = builder.build();
                break;
            case POST:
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
                    // BYTE encodes extInfo instead of reqBody, then runs on into the default
                    // branch, which only breaks.
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(request.extInfo);
                    default:
                        break;
                }
                Request.Builder postBuilder = new Request.Builder();
                postBuilder.url(request.reqUrl);
                // If no case above set a body, body is null; OkHttp rejects a POST without a body,
                // and getAsyncHttp or postAsyncHttp turns that exception into onFailure(1001).
                postBuilder.post(body);
                requestBuilder = postBuilder.build();
            default:
                break;
        }
        return requestBuilder;
    }

    private Request buildPutRequest(UploadRequest request, LinkedHashMap<String, String> headerMap, ProgressListener listener) {
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }
        ProgressRequestBody requestBody = new ProgressRequestBody(System.identityHashCode(file), RequestBodyConvert.TEXT_ONLY, file, listener);
        Request.Builder putBuilder = new Request.Builder();
        putBuilder.url(request.reqUrl);
        putBuilder.put(requestBody);
        // Each map entry becomes one header, and headers() replaces any headers set earlier on
        // this builder; headerMap must not be null.
        putBuilder.headers(Headers.of(headerMap));
        return putBuilder.build();
    }

    /**
     * 获取数据
     */
    private String getResponseBody(Response response) {

        Charset UTF8 = Charset.forName("UTF-8");

        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            // Loads the body until it is used up; on an IOException the error is only printed and
            // whatever was already buffered gets decoded below.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // Uses the Content-Type charset if there is one, and otherwise UTF-8.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        try {
            // Reads from a copy of the buffer, and the finally block closes the body even if
            // decoding throws.
            return buffer.clone().readString(charset);
        } finally {
            responseBody.close();
        }
    }

    // 网络请求的类型,GET、POST或者PUT
    public enum REQ_TYPE {
        /**
         * PUT is never built by buildRequest; uploads go through putAsyncHttp instead.
         */
        GET, POST, PUT
    }

    // post所需传递参数的格式
    public enum BUILD_TYPE {
        FORM_DATA, BYTE, JSON, TEXT
    }

    // 网络请求回调
    public interface NetworkCallback<T> {

        void onSuccess(T t);

        /**
         * This class sends 1001 for request-building errors, transport errors and unreadable POST
         * bodies.
         */
        void onFailure(int code);
    }
}
