/*
 * Builds reply maps keyed by dm_error, error_msg and data, where dm_error 0 marks success.
 */
package com.obronix.common.baselibcomponent.utils.flutter;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

public class FlutterResponse {

    public static final String KEY_CODE = "dm_error";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_DATA = "data";

    public static Map<String, Object> success() {
        Map<String, Object> resp = new HashMap<>();
        resp.put(KEY_CODE, 0);
        return resp;
    }

    public static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> resp = success();
        resp.put(KEY_DATA, data);
        return resp;
    }

    /**
     * The object is written to JSON and read back as a HashMap through NwGson's MapDeserializer,
     * so nested objects become HashMaps and integral numbers Long, e.g. a count of 3 arrives as
     * 3L; data that serializes to a JSON array, string, number or boolean makes that deserializer
     * throw JsonParseException.
     */
    public static Map<String, Object> success(Object data) {
        String json = NwGson.get().toJson(data);
        HashMap<String, Object> map = NwGson.get().fromJson(json, HashMap.class);
        return success(map);
    }

    public static Map<String, Object> error(int code, String err_msg) {
        Map<String, Object> resp = new HashMap<>();
        resp.put(KEY_CODE, code);
        resp.put(KEY_ERROR_MSG, err_msg);
        return resp;
    }
}
