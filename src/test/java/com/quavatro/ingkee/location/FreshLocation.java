package com.quavatro.ingkee.location;

import com.quavatro.ingkee.location.kernel.txmap.TxMapLocatorProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * IKLocationManager and the Tencent kernel are process singletons, while Robolectric gives each test a new
 * Application: each test starts them as a new process would.
 */
public final class FreshLocation {
    public static void start() throws Exception {
        renew(IKLocationManager.getInstance());
        renew(new TxMapLocatorProvider().getLocator());
    }

    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }
}
