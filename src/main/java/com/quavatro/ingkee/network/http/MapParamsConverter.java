package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.json.Jsons;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import k.u;
import k.y;

/**
 * Map<String, Object> 转 为各种RequestBody数据结构
 * 获取RequestBody 数据接口.
 */
public class MapParamsConverter {
    public static final String TAG = "MapParamsConverter";

    public static y map2ForBody(Map<String, Object> params) {
        String paramsJsonStr = "";
        if (params.size() > 0) {
            paramsJsonStr = Jsons.toJson(params);
        }
        return y.create(OkHttpWorker.TEXT, paramsJsonStr);
    }

    public static y map2ForJSONArray(Map<String, Object> params) {
        if (params.size() != 1) {
            throw new IllegalStateException("JsonArrayRequest 只能有且必须有一个参数");
        }
        String paramsJsonStr = "";
        for (Object obj : params.values()) {

            paramsJsonStr = Jsons.toJson(obj);
        }
        return y.create(OkHttpWorker.JSON, paramsJsonStr);
    }

    public static y byte2ForBody(Map<String, Object> params) {
        byte[] bs = new byte[0];
        if (params.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        for (String key : params.keySet()) {
            bs = (byte[]) params.get(key);
        }
        return y.create(OkHttpWorker.TEXT, bs);
    }

    public static y map2ForJSON(Map<String, Object> params) {
        String paramsJsonStr = "";
        if (params.size() > 0) {
            paramsJsonStr = Jsons.toJson(params);
        }
        return y.create(OkHttpWorker.JSON, paramsJsonStr);
    }

    /**
     * 构建表单数据, File 参数作为文件部分加入
     */
    public static y map2FormData(Map<String, Object> params) {

        u.a_2 form = new u.a_2();
        form.a(u.g);
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    form.a(key, file.getName(), y.create(null, file));
                } else {
                    form.a(entry.getKey(), value.toString());
                }
            }
            return form.a();
        } else {
            //没有参数时直接构建表单
            return form.a();
        }
    }

    public static y stringForBody(Map<String, Object> params) {
        String paramsStr = "";
        Iterator<String> iterator = params.keySet().iterator();
        if (params.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个String参数");
        }
        while (iterator.hasNext()) {
            String next = iterator.next();
            paramsStr = (String) params.get(next);
        }

        return y.create(OkHttpWorker.TEXT, paramsStr);
    }


    public static y map2Stream(Map<String, Object> params) {
        y body;

        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                Object value = param.getValue();
                if (value instanceof File) {
                    File entry = (File) value;
                    body = y.create(null, entry);
                    return body;
                }
            }
        }
        throw new IllegalArgumentException("必须有File参数");
    }
}
