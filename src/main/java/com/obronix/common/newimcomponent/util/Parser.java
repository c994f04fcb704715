/*
 * Deprecated alias that returns the shared Gson from NwGson.get().
 */
package com.obronix.common.newimcomponent.util;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

@Deprecated
public class Parser {

    public static Gson get() {
        return NwGson.get();
    }
}
