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

import k.a0;
import k.c_2;
import k.e_2;
import k.f_2;
import k.q_2;
import k.t;
import k.v;
import k.x;
import k.y;
import k.z;

import okio.Buffer;
import okio.BufferedSource;

public class IKNetworkManager {
    public static final int HTTP_EXCEPTION = 1001;
    public static final int RESULT_EXCEPTION = 1002;
    public static final int PARSE_EXCEPTION = 1003;

    public enum REQ_TYPE {//请求方式
        GET,
        POST,
        PUT
    }

    public enum BUILD_TYPE {//数据构建方式
        FORM_DATA,
        BYTE,
        JSON,
        TEXT
    }

    public interface NetworkCallback<T> {
        void onSuccess(T body);

        void onFailure(int code);
    }

    public static final IKNetworkManager sInstance = new IKNetworkManager();

    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    public v mOkHttpClient;

    public void init(v okHttpClient) {
        if (okHttpClient != null) {
            this.mOkHttpClient = okHttpClient;
        }
    }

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

        v.a_2 builder = new v.a_2();
        builder.a(15L, TimeUnit.SECONDS);
        builder.c(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);

        // okhttp 磁盘缓存
        File cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        c_2 cache = new c_2(cacheDir.getAbsoluteFile(), 1024 * 1024 * 10);
        builder.a(cache);
        init(builder.a());
    }


    private x buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }

        x httpRequest = null;
        switch (request.reqType) {
            case GET: {
                x.a_2 builder = new x.a_2();
                builder.b(request.reqUrl);
                builder.a("GET", (y) null);

                Map<String, String> headers = request.headers;
                if (headers != null) {
                    builder.a(q_2.a(headers));
                }
                httpRequest = builder.a();
                break;
            }
            case POST: {
                y body = null;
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
                    default: break;
                }
                x.a_2 builder = new x.a_2();
                builder.b(request.reqUrl);
                builder.a(body);

                Map<String, String> headers = request.headers;
                if (headers != null) {
                    builder.a(q_2.a(headers));
                }
                httpRequest = builder.a();
                break;
            }
            default: break;
        }
        return httpRequest;
    }

    private x buildPutRequest(UploadRequest request, Progressive listener) {
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }

        ProgressRequestBody body = new ProgressRequestBody(System.identityHashCode(file), t.a(request.contentType), file, listener);

        x.a_2 builder = new x.a_2();
        builder.b(request.reqUrl);
        builder.b(body);
        Map<String, String> headers = request.headers;
        if (headers != null) {
            builder.a(q_2.a(headers));
        }
        return builder.a();
    }

    public <T extends BaseResponse> void getAsyncHttp(BaseRequest req, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        x request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        mOkHttpClient.a(request).a(new f_2() {
            @Override
            public void onFailure(e_2 httpCall, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(e_2 httpCall, z httpResponse) {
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

    public <T extends BaseResponse> void postAsyncHttp(BaseRequest req, final T baseResponse, final NetworkCallback callback) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        x request = null;
        try {
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        mOkHttpClient.a(request).a(new f_2() {
            @Override
            public void onFailure(e_2 httpCall, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            @Override
            public void onResponse(e_2 httpCall, z httpResponse) {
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

    /**
     * 不再推荐使用, 请使用 {@link #putAsyncHttp(UploadRequest, ProgressListenerV2)}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, LinkedHashMap<String, String> map,
                                                      final ProgressListener listener) {
        request.headers = map;
        putAsyncHttp(request, listener);
    }

    /**
     * 不再推荐使用, 请使用 {@link #putAsyncHttp(UploadRequest, ProgressListenerV2)}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest request, final ProgressListener listener) {
        ProgressListenerV2 innerListenerV2 = null;
        if (null != listener) {
            innerListenerV2 = new ProgressListenerV2() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(long progress, long length, boolean done, int percent) {
                    listener.onProgress(progress, length, done, percent);
                }

                @Override
                public void onFinished(z httpResponse) {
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

    public void putAsyncHttp(UploadRequest request, final ProgressListenerV2 listener) {
        initIfNeed();

        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        x httpRequest = buildPutRequest(request, listener);
        if (httpRequest == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        e_2 httpCall = mOkHttpClient.a(httpRequest);

        if (listener != null) {
            listener.onStart();
        }

        httpCall.a(new f_2() {
            @Override
            public void onFailure(e_2 httpCall, IOException e) {
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(e_2 httpCall, z httpResponse) {
                if (httpResponse.h()) {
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

    private String getResponseBody(z httpResponse) {
        if (httpResponse == null) {
            return null;
        }
        Charset charset = Charset.forName("UTF-8");
        a0 body = httpResponse.a();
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
        t contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.a(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        return buffer.clone().readString(charset);
    }
}
