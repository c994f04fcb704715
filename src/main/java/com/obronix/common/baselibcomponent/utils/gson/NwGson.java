/*
 * Lazily builds one shared Gson whose adapters read Boolean and boolean through
 * BooleanDeserializer and HashMap and Map through MapDeserializer.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * NvWa Gson
 */
public class NwGson {

    public static volatile Gson gson;

    public static Gson get() {
        // Double-checked locking on the volatile field makes concurrent first calls build the
        // instance once.
        if(gson == null) {
            synchronized (NwGson.class) {
                if(gson == null) {
                    initGson();
                }
            }
        }
        return gson;
    }

    public static void initGson() {
        gson = newBuilder().create();
    }

    /**
     * Returns a new builder each time, so callers can add adapters and create their own Gson
     * without touching the shared one.
     */
    public static GsonBuilder newBuilder() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();

        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class,booleanDeserializer)
                .registerTypeAdapter(boolean.class,booleanDeserializer)
                .registerTypeAdapter(HashMap.class,mapDeserializer)
                .registerTypeAdapter(Map.class,mapDeserializer);
    }
}
