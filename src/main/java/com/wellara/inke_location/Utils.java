/*
 * Looks up optional string configuration for the app, either from its string resources by name or
 * from the manifest's application meta-data. Both helpers return null instead of throwing when the
 * value or its source is missing.
 */
package com.wellara.inke_location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

class Utils {

    private Utils() {
    }

    static String getResourceString(Context context, String key) {
        Resources resources = context.getResources();
        String pkgName = context.getPackageName();
        if (resources == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        // getIdentifier returns 0 when no string resource has this name, so 0 means the key is
        // absent.
        int id = resources.getIdentifier(key, "string", pkgName);
        if (id == 0) {
            return null;
        }
        try {
            return resources.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    static String getMetaDataString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            // 读取应用信息及其 meta-data 配置
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // 根据配置中的key来获取值，没有则会返回空
            if (bundle == null) {
                return null;
            }
            // Gives null when the key is missing or its value is not a string.
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
