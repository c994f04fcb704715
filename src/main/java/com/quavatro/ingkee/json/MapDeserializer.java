/*
 * Turns a JSON object into a plain HashMap tree: nested objects become HashMaps, arrays become
 * ArrayLists, and primitives become Long, Number, Boolean or String. deserialize accepts only
 * objects and passes them to deserializeJsonObj, which recurses through deserializeJsonArray and
 * deserializeJsonElement.
 */
package com.quavatro.ingkee.json;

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

public class MapDeserializer implements JsonDeserializer<HashMap<String, Object>> {
	private Object deserializeJsonElement(JsonElement je) {
		// Used for array items; a JSON null item becomes a null entry, so the list keeps its size
		// and positions.
		if (je.isJsonPrimitive()) return deserializeJsonPrimitive(je.getAsJsonPrimitive());
		else if (je.isJsonObject()) return deserializeJsonObj(je.getAsJsonObject());
		else if (je.isJsonArray()) return deserializeJsonArray(je.getAsJsonArray());
		else return null;
	}

	private HashMap<String, Object> deserializeJsonObj(JsonObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			JsonElement jsonElem = entry.getValue();
			if (jsonElem.isJsonPrimitive()) {
				JsonPrimitive jp = jsonElem.getAsJsonPrimitive();
				Object obj = deserializeJsonPrimitive(jp);
				map.put(entry.getKey(), obj);
			} else if (jsonElem instanceof JsonObject) {
				map.put(entry.getKey(), deserializeJsonObj(jsonElem.getAsJsonObject()));
			} else if (jsonElem.isJsonArray()) {
				map.put(entry.getKey(), deserializeJsonArray(jsonElem.getAsJsonArray()));
			} else if (jsonElem.isJsonNull()) {
				map.put(entry.getKey(), null);
			}
		}
		return map;
	}

	private ArrayList<Object> deserializeJsonArray(JsonArray je) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < je.size(); i++) {
			JsonElement jsonElem = je.get(i);
			list.add(deserializeJsonElement(jsonElem));
		}
		return list;
	}

	private Object deserializeJsonPrimitive(JsonPrimitive je) {
		if(je.isNumber()) {
			String number = je.getAsString();
			// Integer text such as 42 becomes a Long; text with a dot or exponent, such as 4.2 or
			// 1e3, keeps Gson's Number form, so a whole value written as 3.0 is not turned into a
			// Long.
			if(number.contains(".") || number.contains("e") || number.contains("E")) {
				return je.getAsNumber();
			}
			return je.getAsLong();
		}
		if(je.isBoolean()) return je.getAsBoolean();
		return je.getAsString();
	}

	@Override
	public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Top-level arrays and primitives are rejected with JsonParseException.
		if (!json.isJsonObject())
			throw new JsonParseException(json + "is not instance of JsonObject, cannot be parsed to Map");
		return deserializeJsonObj(json.getAsJsonObject());
	}
}
