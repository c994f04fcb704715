/*
 * Implements Converter by handing both directions to the Jsons helper; fromJson takes a reflective
 * Type so generic targets can be rebuilt.
 */
package com.quavatro.ingkee.storage.pickle.impl;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.storage.pickle.Converter;

import java.lang.reflect.Type;

/**
 * Gson序列化器
 *
 */
public class GsonConverter implements Converter {

	@Override
	public <T> String toJson(T obj) {
		return Jsons.toJson(obj);
	}

	@Override
	public <T> T fromJson(String json, Type type) {
		return Jsons.fromJson(json, type);
	}

}
