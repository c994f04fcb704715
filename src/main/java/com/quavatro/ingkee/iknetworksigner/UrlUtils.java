/*
 * URL and body helpers for the signing interceptor: adding and checking a query parameter,
 * extracting the raw query, and reading a request body into bytes.
 */
package com.quavatro.ingkee.iknetworksigner;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class UrlUtils {

    private UrlUtils() {
    }

    static HttpUrl tryToAppendQueryParam(HttpUrl url, String key, String value) {
        // True when the key is absent; only then is the parameter added, so an existing value of
        // any kind is kept.
        boolean hasQueryParam = url.queryParameter(key) == null;
        if (hasQueryParam) {
            HttpUrl.Builder builder = url.newBuilder();
            return builder.addQueryParameter(key, value).build();
        }
        return url;
    }

    static boolean hasQueryParam(HttpUrl url, String key, String value) {
        String param = url.queryParameter(key);
        if (param == null) {
            return false;
        }
        return param.equals(value);
    }

    static String getUrlQuery(String url) {
        String query = "";
        try {
            // java.net.URL.getQuery returns the query still percent-encoded; a missing query or an
            // unparsable URL yields "".
            query = new URL(url).getQuery();
            if (query == null) {
                query = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    static byte[] getBodyBytes(Request request) throws IOException {
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return new byte[]{};
        }
        Buffer buffer = new Buffer();
        try {
            // The whole body is copied into memory; an IOException goes to the caller, which then
            // skips signing.
            requestBody.writeTo(buffer);
            return buffer.readByteArray();
        } finally {
            buffer.close();
        }
    }
}
