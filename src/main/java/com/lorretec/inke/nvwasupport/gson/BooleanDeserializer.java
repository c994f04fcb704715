/*
 * Reads JSON booleans leniently: real booleans pass through, numbers are true when above zero,
 * strings are true only for "true" in any case, and any other element yields false.
 */
package com.lorretec.inke.nvwasupport.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement.isJsonPrimitive()) {
            JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                return jsonPrimitive.getAsBoolean();
            } else if (jsonPrimitive.isNumber()) {
                // getAsInt truncates, so 0.9 gives 0 and reads as false, and -1 is false too.
                return jsonPrimitive.getAsInt() > 0;
            } else if (jsonPrimitive.isString()) {
                String temp = jsonPrimitive.getAsString();
                return "true".equalsIgnoreCase(temp);
            }
        }
        return false;
    }
}
