/*
 * Contract for storing an object under a string key, reading it back as a given class, and
 * clearing what is stored under that key.
 */
package com.obronix.common.pickle.api;

public interface PickleService {

    void serialize(String key, Object obj);

    Object deserialize(String key, Class<?> c);

    void clear(String key);
}
