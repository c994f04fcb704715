/*
 * Turns a JSON response string into a small JSON cache record stamped with the current
 * milliseconds, and parses such a record back into a NetWorkResultEntity; both directions share
 * the two keys below.
 */
package com.quavatro.ingkee.network.http;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 网络数据构造辅助类
 */
public class NetWorkResultHelper {
    public static final String CACHE_TIME = "time";
    public static final String CACHE_DATA = "resultJsonStr";

    /**
     * 创建网络请求缓存结构. 网路请求.
     * @param cacheStr
     * @return
     */
    public static NetWorkResultEntity crateCacheEntity(String cacheStr) {
        String json = "";
        // A null, empty or unparsable cacheStr yields an empty body stamped with the current time;
        // a record missing "time" also falls back to now.
        long time = System.currentTimeMillis();
        if (!TextUtils.isEmpty(cacheStr)) {
            try {
                JSONObject jsonObject = new JSONObject(cacheStr);
                time = jsonObject.optLong(CACHE_TIME, System.currentTimeMillis());
                json = jsonObject.optString(CACHE_DATA, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new NetWorkResultEntity(json, time);
    }

    /**
     * 创建缓存字符串.
     * @param json
     * @return
     */
    public static String createCacheStr(String json) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The time is taken when the record is written, so a record saved at 1000 ms reads
            // back with time 1000.
            jsonObject.put(CACHE_TIME, System.currentTimeMillis());
            jsonObject.put(CACHE_DATA, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
