/*
 * Persists environment choice and address overrides in a private SharedPreferences file.
 * ServiceInfoManager and Environment read these values on every URL lookup and refresh. All values
 * are stored with apply, which updates the in-memory preferences at once and writes to disk in the
 * background.
 */
package com.obronix.common.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP存储, 用于区分正式还是测试环境,
 * ServiceInfoManager通过此类的接口获取服务域名信息
 *
 */
public class ServiceInfoStorage {
    //2 测试环境, 其他为正式环境
    public static final String PREF_IS_PUBLIC = "is_public";
    public static final String PREF_TEST_HOST = "test_host";
    public static final String PREF_PUBLIC_HOST = "public_host";
    public static final String PREF_TEST_URL = "test_url";
    public static final String PREF_PUBLIC_URL = "public_url";
    public static final String PREF_APP_KEY = "app_key";
    /**
     * Created during static initialisation, so ServiceInfoContext.setAppContext must run before
     * any member of this class is used, or the getAppContext() result is dereferenced as null.
     */
    public static SharedPreferences sp = ServiceInfoContext.
        getAppContext().
        getSharedPreferences("nvwa_service_info", Context.MODE_PRIVATE);

    public static void setPublicEnv(int isPublic) {
        sp.edit().putInt(PREF_IS_PUBLIC, isPublic).apply();
    }

    /**
     * Defaults to 1 when nothing was stored, which ServiceInfoManager treats as the public
     * environment.
     */
    public static int getPublicEnv() {
        return sp.getInt(PREF_IS_PUBLIC, 1);
    }

    /**
     * Stored under PREF_TEST_URL and read by TestEnv.getBackupUpdateUrl as the backup update
     * address.
     */
    public static void setTestUlr(String url) {
        sp.edit().putString(PREF_TEST_URL, url).apply();
    }

    public static String getTestUrl() {
        return sp.getString(PREF_TEST_URL, "");
    }

    public static void setTestHost(String host) {
        sp.edit().putString(PREF_TEST_HOST, host).apply();
    }

    /**
     * An empty default means relative URLs in the test environment are returned with nothing
     * prepended.
     */
    public static String getTestHost() {
        return sp.getString(PREF_TEST_HOST, "");
    }

    public static void setPublicUlr(String url) {
        sp.edit().putString(PREF_PUBLIC_URL, url).apply();
    }

    public static String getPublicUrl() {
        return sp.getString(PREF_PUBLIC_URL, "");
    }

    public static void setPublicHost(String host) {
        sp.edit().putString(PREF_PUBLIC_HOST, host).apply();
    }

    public static String getPublicHost() {
        return sp.getString(PREF_PUBLIC_HOST, "");
    }

    /**
     * The checksum argument is saved as is under PREF_APP_KEY.
     */
    public static void setAppKey(String checksum) {
        sp.edit().putString(PREF_APP_KEY, checksum).apply();
    }

    public static String getAppKey() {
        return sp.getString(PREF_APP_KEY, "");
    }
}
