/*
 * Converts a request's Map<String, Object> params into an OkHttp RequestBody for the encoding that
 * HttpWorker.reqNetWork selects. The encodings are JSON text under the TEXT or JSON media type, a
 * JSON array from a single value, a multipart form, a single file, a single byte array or a single
 * string. The single-value encodings throw when given too many entries, and HttpWorker.req turns
 * such exceptions into a failed responser. Only map2FormData and map2Stream check the map for
 * null.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.json.Jsons;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Map<String, Object> 转 为各种RequestBody数据结构
 * 获取RequestBody 数据接口.
 */
public class MapParamsConverter {
    public static final String TAG = "MapParamsConverter";

    public static RequestBody map2ForBody(Map<String, Object> params) {
        String paramsJsonStr = "";
        // An empty map gives an empty body under TEXT; otherwise the whole map is serialized.
        if (params.size() > 0) {
            paramsJsonStr = Jsons.toJson(params);
        }
        return RequestBody.create(OkHttpWorker.TEXT, paramsJsonStr);
    }

    public static RequestBody map2ForJSONArray(Map<String, Object> params) {
        // Exactly one entry is allowed, and only its value is serialized: {"list": [1, 2]} becomes
        // "[1,2]".
        if (params.size() != 1) {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        String paramsJsonStr = "";
        for (Object obj : params.values()) {

            paramsJsonStr = Jsons.toJson(obj);
        }
        return RequestBody.create(OkHttpWorker.JSON, paramsJsonStr);
    }

    public static RequestBody byte2ForBody(Map<String, Object> params) {
        byte[] bs = new byte[0];
        // An empty map gives a zero-length body; the single value must be a byte[] for the cast
        // below.
        if (params.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        for (String key : params.keySet()) {
            bs = (byte[]) params.get(key);
        }
        return RequestBody.create(OkHttpWorker.TEXT, bs);
    }

    public static RequestBody map2ForJSON(Map<String, Object> params) {
        String paramsJsonStr = "";
        if (params.size() > 0) {
            paramsJsonStr = Jsons.toJson(params);
        }
        return RequestBody.create(OkHttpWorker.JSON, paramsJsonStr);
    }

    /**
     * 构建表单数据, File 参数作为文件部分加入
     */
    public static RequestBody map2FormData(Map<String, Object> params) {

        MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM);
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // File values become file parts named after the file, with no media type; every
                // other value is sent as its toString().
                if (value instanceof File) {
                    File file = (File) value;
                    form.addFormDataPart(key, file.getName(), RequestBody.create(null, file));
                } else {
                    form.addFormDataPart(entry.getKey(), value.toString());
                }
            }
            return form.build();
        } else {
            //没有参数时直接构建表单
            return form.build();
        }
    }

    public static RequestBody stringForBody(Map<String, Object> params) {
        String paramsStr = "";
        Iterator<String> iterator = params.keySet().iterator();
        // An empty map yields an empty body; the single value must be a String.
        if (params.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        }
        while (iterator.hasNext()) {
            String next = iterator.next();
            paramsStr = (String) params.get(next);
        }

        return RequestBody.create(OkHttpWorker.TEXT, paramsStr);
    }


    public static RequestBody map2Stream(Map<String, Object> params) {
        RequestBody body;

        if (params != null) {
            // The first File value in iteration order becomes the whole body and the other entries
            // are ignored; with no File, or a null map, the method throws.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value instanceof File) {
                    File entry = (File) value;
                    body = RequestBody.create(null, entry);
                    return body;
                }
            }
        }
        throw new IllegalArgumentException("必须有File参数");
    }
}
