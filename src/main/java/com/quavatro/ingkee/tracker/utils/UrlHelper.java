/*
 * Builds URL strings by appending query parameters to a base URL. makeUrl does it by string
 * concatenation, choosing '?' or '&' from the base and URL-encoding only the values. makeUrlSafely
 * parses the base with OkHttp's HttpUrl and adds parameters through its builder, returning null
 * for an empty or unparseable base. In either method an encoding failure drops that parameter and
 * logs it through TrackerLogger.
 */
package com.quavatro.ingkee.tracker.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.HttpUrl;

public class UrlHelper {

    private UrlHelper() {
        // empty
    }

    /**
     * 构造带query参数的url
     */
    @Deprecated
    @SafeVarargs
    public static String makeUrl(String domain, final Map<String, String>... queryParameters) {
        // An empty base URL throws IllegalAccessError, an Error rather than an exception.
        if (TextUtils.isEmpty(domain)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuilder builder = new StringBuilder();

        // A base that already has query parameters gets '&'; otherwise '?' is added unless the
        // base already ends with it.
        if (Uri.parse(domain).getQueryParameterNames().size() != 0) {
            builder.append(domain);
            builder.append("&");
        } else {
            builder.append(domain);
            if (domain.charAt(domain.length() - 1) != '?') {
                builder.append("?");
            }
        }

        if (queryParameters != null) {
            for (Map<String, String> queryParameter : queryParameters) {
                if (queryParameter == null || queryParameter.size() <= 0) {
                    continue;
                }

                for (Map.Entry<String, String> pairs : queryParameter.entrySet()) {
                    String key = pairs.getKey();
                    String value = pairs.getValue();

                    if (value == null || key == null) {
                        continue;
                    }

                    try {
                        if (builder.lastIndexOf("?") != builder.length() - 1) {
                            builder.append("&");
                        }

                        builder.append(key);
                        builder.append("=");

                        builder.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s",
                                key, value, e.getCause()));
                    }

                }
            }
        }

        return builder.toString();
    }

    /**
     * 将参数值转义后, 在url后面添加query参数
     */
    public static String makeUrlSafely(String domain, final Map<String, String> queryParameters) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        // HttpUrl.parse returns null for strings that are not http or https URLs, which this
        // method passes on as null.
        HttpUrl httpUrl = HttpUrl.parse(domain);
        if (httpUrl == null) {
            return null;
        }

        // With no parameters the original string is returned as given, not in HttpUrl's normalized
        // form; a null map throws NullPointerException here.
        if (queryParameters.isEmpty()) {
            return domain;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();

        for (String key : queryParameters.keySet()) {
            // Empty keys are skipped; a null value is sent as an empty string.
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            String value = queryParameters.get(key);
            try {
                // The value is percent-encoded first and added as already encoded, so HttpUrl
                // keeps these escapes instead of escaping them again; the key is passed through as
                // is.
                builder.addEncodedQueryParameter(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                TrackerLogger.e(String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s",
                        key, value, e.getCause()));
            }
        }

        return builder.toString();
    }
}
