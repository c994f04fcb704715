/*
 * Gson adapter that reads a boolean from a JSON boolean, number or string, falling back to false
 * for anything else.
 */
package com.quavatro.ingkee.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {
	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		if (json.isJsonPrimitive()) {
			JsonPrimitive primitive = json.getAsJsonPrimitive();
			if (primitive.isBoolean()) {
				return primitive.getAsBoolean();
			} else if (primitive.isNumber()) {
				// Numbers go through getAsInt, so 1 or 7 give true and 0 or -3 give false; 0.5
				// truncates to 0 and gives false.
				int value = primitive.getAsInt();
				return value > 0 ? true : false;
			}else if (primitive.isString()) {
				String value = primitive.getAsString();
				// Only "true" in any letter case gives true; "1" or "yes" give false.
				return "true".equalsIgnoreCase(value);
			}
		}
		// Objects and arrays also give false.
		return false;
	}

}
