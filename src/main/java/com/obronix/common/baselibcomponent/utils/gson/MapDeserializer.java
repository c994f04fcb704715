/*
 * Turns a JSON object into a HashMap of plain Java values, recursing so nested objects become
 * HashMaps, arrays ArrayLists, and primitives Long, Double, Boolean or String. deserialize checks
 * the root, deserializeJsonObj walks each entry, and array items pass through
 * deserializeJsonElement, which routes to the same three helpers. Numbers keep their integral or
 * fractional form instead of all becoming Double.
 */
package com.obronix.common.baselibcomponent.utils.gson;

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

public class MapDeserializer implements JsonDeserializer<HashMap<String,Object>> {


    @Override
    public HashMap<String, Object> deserialize(JsonElement jsonElement, Type type,
            JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if(!jsonElement.isJsonObject()) {
            // A top-level array or primitive is rejected; only objects can become a map.
            throw new JsonParseException(jsonElement +"is not instance of JsonObject, cannot be parsed to Map");
        }
        return deserializeJsonObj(jsonElement.getAsJsonObject());
    }

    private HashMap<String , Object> deserializeJsonObj(JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        for(Map.Entry<String,JsonElement> entry :jsonObject.entrySet()) {
            JsonElement element = entry.getValue();
            if(element.isJsonPrimitive()) {
                map.put(entry.getKey(), deserializeJsonPrimitive(element.getAsJsonPrimitive()));
            }else if(element instanceof JsonObject) {
                map.put(entry.getKey(), deserializeJsonObj(element.getAsJsonObject()));
            }else if(element.isJsonArray()) {
                map.put(entry.getKey(), deserializeJsonArray(element.getAsJsonArray()));
            }else if(element.isJsonNull()){
                // JSON null keeps its key with a null value, so containsKey still reports it.
                map.put(entry.getKey(), null);
            }
        }
        return map;
    }

    private Object deserializeJsonElement(JsonElement jsonElement) {
        if(jsonElement.isJsonPrimitive()) {
            return deserializeJsonPrimitive(jsonElement.getAsJsonPrimitive());
        }
        if(jsonElement.isJsonObject()) {
            return deserializeJsonObj(jsonElement.getAsJsonObject());
        }
        if(jsonElement.isJsonArray()) {
            return deserializeJsonArray(jsonElement.getAsJsonArray());
        }
        // Returning null for JsonNull keeps array positions, e.g. [1,null] becomes [1L, null].
        return null;
    }

    private Object deserializeJsonPrimitive(JsonPrimitive primitive) {
        if(primitive.isNumber()) {
            String numberStr = primitive.getAsString();
            // Exponent form is checked first: 1e3 is 1000.0, integral, so it becomes Long 1000,
            // while 1.5e0 stays Double 1.5.
            if(numberStr.contains("e")|| numberStr.contains("E")) {
                if(isInteger(primitive.getAsDouble())) {
                    return primitive.getAsLong();
                }
                return primitive.getAsDouble();
            }
            // A decimal point without an exponent always gives Double, even for 2.0.
            if(numberStr.contains(".")){
                return primitive.getAsDouble();
            }
            return primitive.getAsLong();
        }
        if(primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        return primitive.getAsString();
    }

    private ArrayList<Object> deserializeJsonArray(JsonArray jsonArray) {
        ArrayList<Object> list = new ArrayList<>();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            list.add(deserializeJsonElement(jsonArray.get(i)));
        }
        return list;
    }

    private boolean isInteger(double number) {
        // Tolerance is 1e-6, so 2.0000001e0 counts as integral and becomes Long 2; 1e20 does not,
        // since the cast clamps at Long.MAX_VALUE, and stays Double.
        return Math.abs(number - (long)number) < 1e-6?true:false;
    }

}
