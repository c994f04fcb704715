package com.obronix.common.nvwa_im.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对象列表转为 Flutter 可传的 Map 列表
 */
public class JsonCreateUtil {

    public static List<Map<String, Object>> listToJsonMap(List<?> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        Gson gson = NwGson.get();
        for (Object item : list) {
            result.add(gson.fromJson(gson.toJson(item), new TypeToken<Map<String, Object>>() {
            }.getType()));
        }
        return result;
    }
}
