/*
 * Lets Gson read Boolean values leniently from JSON booleans, numbers or strings, yielding false
 * for anything else.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * 反串行化为Boolean类型的对象
 */
public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
            throws JsonParseException {

        if(jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if(jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if(jsonPrimitive.isNumber()) {
                // Numbers are truncated to int first, so 2 gives true while 0, -1 and 0.5 give
                // false.
                return jsonPrimitive.getAsInt() > 0 ? true : false;
            } else if(jsonPrimitive.isString()) {
                // Only the text true in any letter case counts; "1" or "yes" give false.
                return "true".equalsIgnoreCase(jsonPrimitive.getAsString()) ? true : false;
            }
        }
        return false;
    }

}
