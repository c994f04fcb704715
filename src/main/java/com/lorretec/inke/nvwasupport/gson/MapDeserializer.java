/*
 * Turns a JSON object into a HashMap by walking it recursively: objects become HashMaps, arrays
 * become ArrayLists, and each number becomes a Long when it is whole and a Double otherwise,
 * judged from its text. Only an object is accepted at the top level.
 */
package com.lorretec.inke.nvwasupport.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * gson默认在转换Map类型的时候，会把数字都转成Double，这里重新实现了。
 */
class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {

    @Override
    public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonObject()) {
            JsonObject jsonObject = json.getAsJsonObject();
            return deserializeJsonObj(jsonObject);
        }
        throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
    }

    private HashMap<String, Object> deserializeJsonObj(JsonObject jsonObject) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        Object value;
        // Fields whose JSON value is null are kept as null entries rather than dropped.
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement element = entry.getValue();
            if (element.isJsonPrimitive()) {
                value = deserializeJsonPrimitive(element.getAsJsonPrimitive());
                jsonMap.put(entry.getKey(), value);
            } else if (element instanceof JsonObject) {
                value = deserializeJsonObj(element.getAsJsonObject());
                jsonMap.put(entry.getKey(), value);
            } else if (element.isJsonArray()) {
                value = deserializeJsonArray(element.getAsJsonArray());
                jsonMap.put(entry.getKey(), value);
            } else if (element.isJsonNull()) {
                jsonMap.put(entry.getKey(), null);
            }
        }
        return jsonMap;
    }

    private Object deserializeJsonPrimitive(JsonPrimitive jsonPrimitive) {
        Object value;
        if (jsonPrimitive.isNumber()) {
            String temp = jsonPrimitive.getAsString();
            // Exponent form decides by value: "1.5e2" is 150.0 and becomes Long 150, while
            // "1.5e-1" stays Double 0.15.
            if (temp.contains("e") || temp.contains("E")) {
                if (isInteger(jsonPrimitive.getAsDouble())) {
                    value = jsonPrimitive.getAsLong();
                } else {
                    value = jsonPrimitive.getAsDouble();
                }
            } else {
                // 是否是小数
                if (temp.contains(".")) {
                    // Plain text decides by the point alone, so "3.0" stays Double 3.0 and "42"
                    // becomes Long 42.
                    value = jsonPrimitive.getAsDouble();
                } else {
                    value = jsonPrimitive.getAsLong();
                }
            }
        } else if (jsonPrimitive.isBoolean()) {
            value = jsonPrimitive.getAsBoolean();
        } else {
            // Any other primitive is a string and is kept as text.
            value = jsonPrimitive.getAsString();
        }
        return value;
    }

    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList<Object> valueList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            // Array elements go through the general dispatcher, so a JSON null element stays in
            // the list as null and element order is kept.
            Object value = deserializeJsonElement(jsonArray.get(i));
            valueList.add(value);
        }
        return valueList;
    }

    private Object deserializeJsonElement(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return deserializeJsonPrimitive(element.getAsJsonPrimitive());
        }
        if (element.isJsonObject()) {
            return deserializeJsonObj(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return deserializeJsonArray(element.getAsJsonArray());
        }
        // Only JSON null reaches here.
        return null;
    }

    /**
     * True when the value is within 0.000001 of its truncation to long; a value past the long
     * range, such as 1e20, saturates the cast and so stays Double.
     */
    private boolean isInteger(double number) {
        return Math.abs(number - (long) number) < 0.000001;
    }
}
