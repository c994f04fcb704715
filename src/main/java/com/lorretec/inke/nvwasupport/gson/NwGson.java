/*
 * Hands out one lazily built, shared Gson instance configured with the lenient boolean reader and
 * the number-preserving map reader.
 */
package com.lorretec.inke.nvwasupport.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class NwGson {
    /**
     * volatile makes the double-checked locking in get publish a fully built Gson to other
     * threads.
     */
    private static volatile Gson gson;

    public static Gson get() {
        if (gson == null) {
            synchronized (NwGson.class) {
                if (gson == null) {
                    initGson();
                }
            }
        }
        return gson;
    }

    private static void initGson() {
        NwGson.gson = newBuilder().create();
    }

    /**
     * Returns a fresh builder each call, so callers can add settings and create their own Gson
     * without changing the shared one.
     */
    public static GsonBuilder newBuilder() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();
        return new GsonBuilder()
            .registerTypeAdapter(Boolean.class, booleanDeserializer)            // 指定反序列化时，符合boolean的值转为 boolean/Boolean 都行
            .registerTypeAdapter(boolean.class, booleanDeserializer)
            .registerTypeAdapter(HashMap.class, mapDeserializer)
            .registerTypeAdapter(Map.class, mapDeserializer)
            .disableHtmlEscaping();                                             // 不转义HTML的字符，特别是这里的 = 有打印成 \u003d
    }
}
