/*
 * Builds OkHttp request bodies as form fields, JSON, text or raw bytes, from a BaseRequest or a
 * plain map. The methods are static, keep no state and share only the media type constants.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.ingkee.json.Jsons;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：请求body 转换类，主要支持JSON 、FORM 、纯文本
 */
public final class RequestBodyConvert {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");

    public static RequestBody convertForForm(final BaseRequest request) {
        FormBody.Builder builder = new FormBody.Builder();

        // The whole request is serialized first, so each top-level key of that JSON becomes a form
        // field before any reqBody entry is appended; a key found in both is sent twice.
        final String reqStr = Jsons.toJson(request);
        NetworkLogger.d(reqStr);

        try {
            JSONObject jsonObject = new JSONObject(reqStr);
            Iterator<String> keys = jsonObject.keys();   //获得对象属性名的迭代器
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                builder.add(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> reqBody = request.reqBody;
        if (reqBody != null) {
            for (String key : reqBody.keySet()) {
                // Values are sent as their toString() text.
                builder.add(key, request.reqBody.get(key).toString());
            }
        }

        return builder.build();
    }

    public static RequestBody convertForJSON(final BaseRequest request) {
        String jsonStr = "";
        HashMap<String, Object> reqBody = request.reqBody;
        // Only reqBody is sent; when it is null or empty the body is an empty string, not {}.
        if (reqBody != null && reqBody.size() > 0) {
            jsonStr = Jsons.toJson(request.reqBody);
        }
        return RequestBody.create(RequestBodyConvert.JSON, jsonStr);
    }

    //将map数据转化成json数据
    public static RequestBody mapForBody(final Map<String, Object> map) {
        String jsonStr = "";
        // The map must be non-null; an empty map gives an empty body, sent as UTF-8 text/plain.
        if (map.size() > 0) {
            jsonStr = Jsons.toJson(map);
        }
        return RequestBody.create(RequestBodyConvert.TEXT, jsonStr);
    }

    public static RequestBody convertForByte(final Map<String, Object> map) {
        byte[] byteParam = new byte[0];
        Iterator<String> keys = map.keySet().iterator();
        // At most one entry is allowed; an empty map yields a zero-length body, and a value that
        // is not a byte[] fails the cast.
        if (map.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (keys.hasNext()) {
            String key = keys.next();
            byte[] value = (byte[]) map.get(key);
            byteParam = value;
        }
        return RequestBody.create(RequestBodyConvert.TEXT, byteParam);
    }
}
