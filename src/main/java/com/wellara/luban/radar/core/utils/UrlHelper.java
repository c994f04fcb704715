/*
 * Appends percent-encoded query parameters to a URL, using OkHttp's HttpUrl to validate the base
 * URL and build the result.
 */
package com.wellara.luban.radar.core.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;

public class UrlHelper {
    private static final String TAG = "RadarUrlHelper";

    /**
     * 拼接带Query参数的URL，内部自己处理Query参数的Encode
     *
     * @param url    格式化过的URL，例如https://www.baidu.com/
     * @param params 参数对，例如{key1:value1, key2:value2}
     * @return 拼接Query参数的URL。如果可提取URL的自然参数，会将自然参数和Query参数一起编码。例如https://www.baidu.com/path?par%40m1=va%5Bx&par%40m2=va%25x
     */
    public static String makeUrlSafely(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // A URL that cannot be parsed yields null rather than the raw input.
            return null;
        }
        // 如果传入的参数为空则不循环处理
        if (params.isEmpty()) {
            // Returns the caller's string unchanged, not OkHttp's normalized form.
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Parameters with null or empty keys are skipped.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = params.get(key);
            try {
                // URLEncoder encodes the value here, so a null value becomes an empty parameter
                // and a space becomes '+'; for example, "a b" gives "key=a+b".
                builder.addEncodedQueryParameter(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The failing parameter is logged and dropped, and the remaining ones are still
                // appended.
                IKLog.e(TAG, String.format("Query参数某字段存在无法编码的问题, 已丢弃该参数: key=%s, value=%s, exception=%s", key, value, e.getCause()));
            }
        }
        return builder.toString();
    }
}
