/*
 * Signs outgoing OkHttp GET and POST requests with an HMAC-SHA1 Authorization header and a
 * Client-TimeStamp header. intercept hands each request to sign. sign reads the bundle ID, key ID
 * and secret from SecureSignConfig and adds sign_from=android to the query through UrlUtils. It
 * then collects the query string and body bytes and passes them to SecureSignAlgorithm.sign.
 * Whenever a step cannot complete, sign returns the original request untouched, so the call still
 * goes out unsigned instead of failing.
 */
package com.quavatro.ingkee.iknetworksigner;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class IKSecureSignInterceptor implements Interceptor {

    private static final String TAG = "IKSecureSignInterceptor";

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String AUTHORIZATION_VERSION = "InkeV1";
    private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    private static final String HEADER_KEY_TIME_STAMP = "Client-TimeStamp";
    private static final String QUERY_KEY_SIGN_FROM = "sign_from";
    private static final String QUERY_VALUE_SIGN_FROM = "android";

    private final SecureSignConfig mSecureSignConfig;

    public IKSecureSignInterceptor(Context context) {
        this(new SecureSignConfig(context));
    }

    private IKSecureSignInterceptor(SecureSignConfig config) {
        this.mSecureSignConfig = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // An OutOfMemoryError thrown while building the signature or during this first proceed
            // is caught below, which then sends the original, unsigned request.
            return chain.proceed(sign(request));
        } catch (OutOfMemoryError e) {
            IKLog.e(TAG, String.format("签名过程出现OutOfMemoryError, 取消本次签名, request=%s, error=%s", request, e));
            return chain.proceed(request);
        }
    }

    private Request sign(Request request) {
        String method = request.method().toUpperCase();
        // Other methods such as PUT or DELETE go out unsigned; the upper-cased method is reused in
        // the signature.
        if (!(GET.equals(method) || POST.equals(method))) {
            return request;
        }

        String bundleID = mSecureSignConfig.getBundleID();
        String accessKeyID = mSecureSignConfig.getAccessKeyID();
        String accessSecret = mSecureSignConfig.getAccessSecret();
        if (TextUtils.isEmpty(bundleID) || TextUtils.isEmpty(accessKeyID) || TextUtils.isEmpty(accessSecret)) {
            return request;
        }

        // The appended sign_from parameter makes sure the query is non-empty, which
        // SecureSignAlgorithm.sign requires. If the URL already carries sign_from with another
        // value, for example sign_from=ios, nothing is appended, the check below fails and the
        // request stays unsigned.
        HttpUrl url = UrlUtils.tryToAppendQueryParam(request.url(), QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM);
        if (!UrlUtils.hasQueryParam(url, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM)) {
            return request;
        }
        long timestampMilliseconds = System.currentTimeMillis();
        // This same millisecond string is both signed and sent as Client-TimeStamp, so the two
        // match.
        String timestamp = String.valueOf(timestampMilliseconds);
        String queryString = UrlUtils.getUrlQuery(url.toString());

        byte[] bodyBytes;
        try {
            bodyBytes = UrlUtils.getBodyBytes(request);
        } catch (IOException e) {
            IKLog.e(TAG, String.format("获取bodyBytes时出现IOException, 取消本次签名, request=%s, e=%s", request, e));
            return request;
        }
        String signature = SecureSignAlgorithm.sign(bundleID, bodyBytes, method, timestamp, queryString, accessSecret);
        if (TextUtils.isEmpty(signature)) {
            return request;
        }
        String authValue = String.format("%s %s:%s", AUTHORIZATION_VERSION, accessKeyID, signature);
        // header() replaces any existing Authorization or Client-TimeStamp value instead of adding
        // a second one, and the URL with sign_from replaces the original URL.
        request = request.newBuilder()
                .url(url)
                .header(HEADER_KEY_AUTHORIZATION, authValue)
                .header(HEADER_KEY_TIME_STAMP, timestamp)
                .build();
        return request;
    }
}
