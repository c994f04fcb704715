package com.quavatro.ingkee.storage.pickle;

import java.lang.reflect.Type;

/**
 * How a stored object is turned into text and back.
 */
public interface Converter {
    <T> String toJson(T obj);

    <T> T fromJson(String json, Type type);
}
