/*
 * Implements PickleService by passing each call straight to the matching static method of
 * PicklesUtil, adding no state or checks of its own.
 */
package com.obronix.common.pickle.impl;

import com.obronix.common.pickle.api.PickleService;

public class PickleServiceImpl implements PickleService {
    @Override
    public Object deserialize(String key, Class<?> classz) {
        return PicklesUtil.deserialize(key, classz);
    }

    @Override
    public void clear(String key) {
        PicklesUtil.clear(key);
    }

    @Override
    public void serialize(String key, Object obj) {
        PicklesUtil.serialize(key, obj);
    }
}
