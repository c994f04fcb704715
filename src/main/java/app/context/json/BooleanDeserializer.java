/*
 * Gson deserializer that reads a Boolean from a JSON boolean, number or string, and maps anything
 * else to false instead of failing.
 */
package app.context.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * @Note: 支持解析 0 1 true false为boolean
 */

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Arrays, objects and JSON null all yield false.
        if(!json.isJsonPrimitive()) return false;
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        if(jsonPrimitive.isBoolean()){
            return jsonPrimitive.getAsBoolean();
        }else if(jsonPrimitive.isNumber()){
            // getAsInt truncates first, so 0.5 becomes 0 and gives false; only values of one or
            // more give true, and negatives give false.
            return jsonPrimitive.getAsInt() > 0;
        }else if(jsonPrimitive.isString()){
            // Only the text "true", in any letter case, gives true; the string "1" gives false.
            return "true".equalsIgnoreCase(jsonPrimitive.getAsString());
        }else return false;
    }
}
