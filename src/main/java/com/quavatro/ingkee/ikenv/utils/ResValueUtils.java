package com.quavatro.ingkee.ikenv.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResValueUtils {
    /** The string resource of that name, or null. */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** The string, integer or bool resource of that name, or null. */
    public static Object getObject(Context context, String name) {
        String value = getString(context, name);
        if (value != null) {
            return value;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "integer", context.getPackageName());
        if (id != 0) {
            return resources.getInteger(id);
        }
        id = resources.getIdentifier(name, "bool", context.getPackageName());
        return id == 0 ? null : resources.getBoolean(id);
    }
}
