package com.quavatro.ingkee.ikrequestobfuscation;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class InKeRequestObfuscation implements Interceptor {

    /**
     * RequestEncoder inserts this after the random head in the encoded query value.
     */
    static final String version = "10";
    static final String TAG = Constants.TAG;
    static final String salt = Constants.salt;
    private static final AtomicBoolean isGlobalEnable = new AtomicBoolean(false);

    private static final RequestEncoder mRequestEncoder = new RequestEncoder();
    private static final ResponseDecoder mResponseDecoder = new ResponseDecoder();

    /**
     * Copy-on-write set lets hosts be registered from any thread while interceptors read it; hosts
     * are compared exactly, not by prefix.
     */
    private static final CopyOnWriteArraySet<String> mBizObfuscationHost = new CopyOnWriteArraySet<>();

    public static void setGlobalEnable(boolean enable) {
        // compareAndSet succeeds only when the value actually changes, so repeated calls with the
        // same value log nothing.
        if (isGlobalEnable.compareAndSet(!enable, enable)) {
            IKLog.i(TAG, "setGlobalEnable: " + enable);
        }
    }

    public static void addBizObfuscationHost(String host) {
        mBizObfuscationHost.add(host);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (enableObfuscation(chain)) {
            boolean bodyEncode = enableBodyObfuscation(chain);
            request = encodeRequest(request, bodyEncode);
            IKLog.i(TAG, String.format("encodeUrl(bodyEncode=%s) %s ===>> %s", bodyEncode, chain.request().url().toString(), request.url().toString()));
            Response response = chain.proceed(request);
            return decodeResponse(response);
        }
        return chain.proceed(request);
    }

    /**
     * 请求的链接是否需要混淆或加密，若不需要，则不混淆
     *
     * @param chain chain
     * @return 是否混淆或加密
     */
    private boolean enableObfuscation(Chain chain) {
        //全局禁用，任何请求都不加密
        if (!isGlobalEnable.get()) {
            return false;
        }
        return enableUrlObfuscation(chain);
    }

    private boolean enableUrlObfuscation(Chain chain) {
        try {
            HttpUrl url = chain.request().url();
            String host = url.host();

            boolean isHit = DefaultRules.isHitHost(url)
                    || DefaultRules.isTrackHost(url)
                    || DefaultRules.isUploadHost(url)
                    || mBizObfuscationHost.contains(host);

            if (!isHit) {
                return false;
            }
            return DefaultRules.hasAtomQuery(url);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean enableBodyObfuscation(Chain chain) {
        try {
            Request request = chain.request();
            String method = request.method();
            RequestBody requestBody = request.body();

            if ("put".equalsIgnoreCase(method)) {
                return false;
            }

            HttpUrl url = request.url();

            if (!DefaultRules.hasAtomQuery(url)) {
                return false;
            }

            boolean isUploadFile = DefaultRules.isUploadHost(url);
            //无上传内容的，不加密
            if (DefaultRules.isTrackHost(url) || isUploadFile || requestBody == null || requestBody.contentLength() <= 0) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Request encodeRequest(Request request, boolean bodyEncode) {
        return mRequestEncoder.encode(request, bodyEncode);
    }

    private Response decodeResponse(Response response) throws IOException {
        return mResponseDecoder.decode(response);
    }
}
