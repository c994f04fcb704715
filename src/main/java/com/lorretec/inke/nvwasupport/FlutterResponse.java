/*
 * Builds the result maps returned to the caller: each holds a "dm_error" code, 0 for success, plus
 * either a "data" payload or an "error_msg".
 */
package com.lorretec.inke.nvwasupport;

import com.lorretec.inke.nvwasupport.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

public class FlutterResponse {

    private FlutterResponse() {
    }

    private static final String KEY_CODE = "dm_error";
    private static final String KEY_ERROR_MSG = "error_msg";
    private static final String KEY_DATA = "data";

    public static Map<String, Object> success() {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put(KEY_CODE, 0);
        return resultMap;
    }

    /**
     * Round-trips the payload through NwGson so it becomes nested maps, lists and Long or Double
     * numbers; it must serialize to a JSON object, or the parse throws JsonParseException.
     */
    public static Map<String, Object> success(Object data) {
        String jsonStr = NwGson.get().toJson(data);
        HashMap<String, Object> dataMap = NwGson.get().fromJson(jsonStr, HashMap.class);
        // A HashMap argument selects the Map overload, so this does not call itself again.
        return success(dataMap);
    }

    public static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> successMap = success();
        successMap.put(KEY_DATA, data);
        return successMap;
    }

    public static Map<String, Object> error(int code, String errorMsg) {
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put(KEY_CODE, code);
        resultMap.put(KEY_ERROR_MSG, errorMsg);
        return resultMap;
    }

}
