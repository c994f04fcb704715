/*
 * Appends query parameters to a URL string, taking them from a map or from any object whose JSON
 * fields serve as parameters; a null or blank URL gives an empty string. objectToHasMap turns an
 * object or a JSON string into a HashMap through NwGson.
 */
package com.obronix.nvwahttp.base

import com.lorretec.inke.nvwasupport.gson.NwGson
import com.google.gson.reflect.TypeToken
import com.quavatro.ingkee.ikdnsoptimize.utils.UrlHelper

/**
 * 处理URL的params部分链接提供方法
 */

fun String?.makeUrl(data: Any?): String {
    if (this.isNullOrBlank()) {
        return ""
    }
    if (data == null) {
        return this
    }
    if (data is Map<*, *>) {
        return makeUrlWithMap(data)
    }
    // Data that is not a map is sent to JSON and read back as a HashMap, so its fields become
    // parameters.
    return makeUrlWithMap(NwGson.get().fromJson<HashMap<String, Any?>>(NwGson.get().toJson(data), object : TypeToken<HashMap<String, Any?>>() {}.type))
}

fun String?.makeUrlWithMap(map: Map<*, *>?): String {
    if (this.isNullOrBlank()) {
        return ""
    }
    if (map.isNullOrEmpty()) {
        return this
    }

    val newMap = LinkedHashMap<String, String>()
    map.forEach {
        // Entries with a null key or value are dropped, and the rest are turned into strings in
        // their original order.
        if (it.key != null && it.value != null) {
            newMap[it.key.toString()] = it.value.toString()
        }
    }
    // A null result from makeUrlSafely becomes an empty string.
    return UrlHelper.makeUrlSafely(this, newMap) ?: ""
}

/**
 * 对象转HashMap
 */
fun Any.objectToHasMap(): HashMap<String, Any?> {
    if (this is Map<*, *>) {
        throw IllegalArgumentException("请勿将Map转成Map")
    }

    // A CharSequence is read as JSON text as it stands, and any other object is serialized first.
    val json = when (this) {
        is CharSequence -> {
            this.toString()
        }
        else -> {
            NwGson.get().toJson(this)
        }
    }

    return NwGson.get().fromJson(json, object : TypeToken<HashMap<String, Any?>>() {}.type)
}
