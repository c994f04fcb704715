/*
 * Reports whether the build's manifest metadata marks it as the test environment, by reading the
 * athena_env_type string from the application's meta-data bundle.
 */
package com.talrivan.akso.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AthenaConfig {
    public static boolean isTestEnv(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    String value = metaData.getString("athena_env_type");
                    Log.d("athena", "athena env type: " + value);
                    // The match is exact and case-sensitive, and a missing key gives null, which
                    // yields false.
                    return "test".equals(value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package lookup fails or there is no meta-data bundle.
        return false;
    }
}
