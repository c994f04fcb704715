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

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnNetworkManager {

    public static final String TAG = "NewConnNetworkManager";
    public static final NewConnNetworkManager sInstance = new NewConnNetworkManager();
    public v mOkHttpClient;

    public static NewConnNetworkManager getInstance() {
        return sInstance;
    }

    // 未初始化时通过反射获取当前 Application 完成初始化
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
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
        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");
        File cacheDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        v.a_2 builder = OkHttpClientManager.getClient().r();
        builder.a(15L, TimeUnit.SECONDS);
        builder.c(20L, TimeUnit.SECONDS);
        builder.b(20L, TimeUnit.SECONDS);
        builder.a(new c_2(cacheDir.getAbsoluteFile(), 10 * 1024 * 1024));
        init(builder.a());
    }

    public void init(v OkHttpClient) {
        mOkHttpClient = OkHttpClient;
    }

    /**
     * @param request      请求参数
     * @param BaseResponse 响应数据BaseResponse
     * @param callback     请求回调
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest request, final T BaseResponse, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }
        x req = null;
        try {
            req = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        e_2 c = mOkHttpClient.a(req);
        c.a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                IKLog.e(TAG, "request onFailure call = " + call.toString() + " eee = ", e);
                if (null != callback) {
                    callback.onFailure(1001); // 无网络或者请求失败
                }
            }

            @Override
            public void onResponse(e_2 call, z response) {
                String result = getResponseBody(response);
                if (null != callback) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        BaseResponse.parserBody(result, resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(BaseResponse.getResultEntity());
                }
            }
        });
    }

    public <T extends BaseResponse> void postAsyncHttp(BaseRequest request, final T BaseResponse, final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }
        x req = null;
        try {
            req = buildRequest(request);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        e_2 c = mOkHttpClient.a(req);
        c.a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                if (null != callback) {
                    callback.onFailure(1001); // 无网络或者请求失败
                }
            }

            @Override
            public void onResponse(e_2 call, z response) throws IOException {
                String result = response.a().string();
                NetworkLogger.i(result);
                if (null != callback) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        BaseResponse.parserBody(result, resultJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(BaseResponse.getResultEntity());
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
        x req = buildPutRequest(request, headerMap, listener);
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }
        e_2 c = mOkHttpClient.a(req);
        if (listener != null) {
            listener.onStart();
        }
        c.a(new f_2() {
            @Override
            public void onFailure(e_2 call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(e_2 call, z response) throws IOException {
                if (response.h()) {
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

    private x buildRequest(BaseRequest request) {
        if (request == null) {
            return null;
        }
        y body = null;
        x requestBuilder = null;
        switch (request.reqType) {
            case GET:
                x.a_2 builder = new x.a_2();
                builder.b(request.reqUrl);
                builder.a("GET", (y) null);
                requestBuilder = builder.a();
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
                    case BYTE:
                        body = RequestBodyConvert.convertForByte(request.extInfo);
                    default:
                        break;
                }
                x.a_2 postBuilder = new x.a_2();
                postBuilder.b(request.reqUrl);
                postBuilder.a(body);
                requestBuilder = postBuilder.a();
            default:
                break;
        }
        return requestBuilder;
    }

    private x buildPutRequest(UploadRequest request, LinkedHashMap<String, String> headerMap, ProgressListener listener) {
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }
        ProgressRequestBody requestBody = new ProgressRequestBody(System.identityHashCode(file), RequestBodyConvert.TEXT_ONLY, file, listener);
        x.a_2 putBuilder = new x.a_2();
        putBuilder.b(request.reqUrl);
        putBuilder.b(requestBody);
        putBuilder.a(q_2.a(headerMap));
        return putBuilder.a();
    }

    /**
     * 获取数据
     */
    private String getResponseBody(z response) {

        Charset UTF8 = Charset.forName("UTF-8");

        a0 responseBody = response.a();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }

        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        t contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.a(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        String bodyString = buffer.clone().readString(charset);
        return bodyString;
    }

    // 网络请求的类型,GET、POST或者PUT
    public enum REQ_TYPE {
        GET, POST, PUT
    }

    // post所需传递参数的格式
    public enum BUILD_TYPE {
        FORM_DATA, BYTE, JSON, TEXT
    }

    // 网络请求回调
    public interface NetworkCallback<T> {

        void onSuccess(T t);

        void onFailure(int code);
    }
}
