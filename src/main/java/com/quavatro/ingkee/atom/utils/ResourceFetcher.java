package com.quavatro.ingkee.atom.utils;

import android.content.Context;

/**
 * 按名字读取字符串资源
 */
public class ResourceFetcher {

    /**
     * @return 字符串资源的值, 没有时为null
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
