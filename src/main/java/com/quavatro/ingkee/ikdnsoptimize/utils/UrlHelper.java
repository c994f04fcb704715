/*
 * Builds a URL with extra query parameters, and returns null when the base URL is empty or
 * OkHttp's HttpUrl cannot parse it. Each non-empty key is appended with its value URL-encoded as
 * UTF-8, and a null value is sent as an empty string.
 */
package com.quavatro.ingkee.ikdnsoptimize.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.HttpUrl;

public class UrlHelper {

    private UrlHelper() {}

    public static String makeUrlSafely(String url, Map<String, String> queryMap) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }

        // An empty map returns the caller's string unchanged rather than HttpUrl's normalized
        // form.
        if (queryMap.isEmpty()) {
            return url;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String key : queryMap.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = queryMap.get(key);
            try {
                // The value is encoded here because addEncodedQueryParameter treats its text as
                // already encoded; the key is passed through without encoding.
                String queryText = URLEncoder.encode(value == null ? "" : value, "UTF-8");
                builder.addEncodedQueryParameter(key, queryText);
            } catch (UnsupportedEncodingException e) {
                IKLog.e("InkeDnsOptimize", String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: " +
                        "key=%s, value=%s, exception=%s", key, value, e.getCause()));
            }
        }

        return builder.toString();
    }

}
