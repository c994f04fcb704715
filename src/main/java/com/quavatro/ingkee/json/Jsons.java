/*
 * Holds one shared Gson, built in the static initializer, with BooleanDeserializer for Boolean and
 * boolean and MapDeserializer for HashMap and Map. The parse methods return null instead of
 * throwing when the input is empty, gson is null or parsing fails; fromJson and parseJson log the
 * failure, while parseJson2List drops it silently.
 */
package com.quavatro.ingkee.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Jsons {

	/**
	 * Public and reassignable; initGson replaces it, and every method checks it for null first.
	 */
	public static Gson gson;
	
	static {
		initGson();
	}
	
	public static <E> E fromJson(String json, Type type) {
		E object = null;
		if (!TextUtils.isEmpty(json) && gson != null)
			try {
				object = gson.fromJson(json, type);
			} catch (Exception e) {
				Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + type.toString(), e);
			}
		return object;
	}

	public static void initGson() {
		GsonBuilder builder = new GsonBuilder();
		BooleanDeserializer serializer = new BooleanDeserializer();
		builder.registerTypeAdapter(Boolean.class, serializer);
		// Both the boxed and the primitive type are registered because Gson looks adapters up by
		// exact type, so boolean fields would otherwise skip the lenient reader.
		builder.registerTypeAdapter(boolean.class, serializer);
		MapDeserializer mapDeserializer = new MapDeserializer();
		builder.registerTypeAdapter(HashMap.class, mapDeserializer);
		builder.registerTypeAdapter(Map.class, mapDeserializer);
		gson = builder.create();
	}

	public static <E> E parseJson(String json, Class<E> clazz) {
		E object = null;
		if (!TextUtils.isEmpty(json) && gson != null)
			try {
				object = gson.fromJson(json, clazz);
			} catch (Exception e) {
				Log.e("IKLog", "解析json过程中发生异常: json: + " + json + " class: " + clazz.getName(), e);
			}
		return object;
	}

	/**
	 * Describes ArrayList<type> so Gson can build a list of a class known only at run time, which
	 * a Class object alone cannot express.
	 */
	public static final class ListParameterizedType implements ParameterizedType {
		public Type type;

		private ListParameterizedType(Type type) {
			this.type = type;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] {
				this.type
		    };
		}

		@Override
		public Type getOwnerType() {
			return null;
		}

		@Override
		public Type getRawType() {
			return java.util.ArrayList.class;
		}
	}

	public static <E> List<E> parseJson2List(String json, Class<E> clazz) {
		List<E> object = null;
		if (!TextUtils.isEmpty(json) && gson != null)
			try {
				object = gson.fromJson(json, new ListParameterizedType(clazz));
			} catch (Exception e) {
			}
		return object;
	}

	public static String toJson(Object object) {
		if (gson == null) {
			return null;
		}
        return gson.toJson(object);
	}
	
}
