/*
 * Before a request is sent, checks that parameters whose fields carry URLBuilder.NotNull have
 * values in itemsMap, and otherwise throws IllegalArgumentException naming the url and the
 * parameter.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.builder.URLBuilder;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 参数检查
 */

public class ParamReview {

    public static void reviewParam(String url, Map<String, Field> fieldsMap, Map<String, Object> itemsMap) {
        // If either map is missing, the whole check is skipped.
        if (fieldsMap == null || itemsMap == null) return;
        for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
            URLBuilder.NotNull notNull = entry.getValue().getAnnotation(URLBuilder.NotNull.class);
            if (notNull == null) continue;
            // In bound mode a null value is allowed only while every listed partner is also null;
            // for example, with bind {"b"}, a=null and b=1 throws, while a=null and b=null passes.
            if (notNull.when() == When.BIND || notNull.bind().length > 0) {
                if (itemsMap.get(entry.getKey()) == null) {
                    for (String s : notNull.bind()) {
                        if (itemsMap.get(s) != null) {
                            throw new IllegalArgumentException("接口" + url + "的参数" + entry.getKey() + "与" + s + "绑定," + entry.getKey() + "不能为Null");
                        }
                    }
                }
            } else if (notNull.when() == When.ALWAYS) {
                if (itemsMap.get(entry.getKey()) == null)
                    throw new IllegalArgumentException("接口" + url + "的参数" + entry.getKey() + "不能为Null");
            }
        }

    }
}
