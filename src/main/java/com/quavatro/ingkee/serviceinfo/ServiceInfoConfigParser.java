/*
 * Derives everything service info needs from a base URL string: whether it is acceptable, the
 * fallback update endpoint, the bundled asset file name and the storage key.
 */
package com.quavatro.ingkee.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

class ServiceInfoConfigParser {

    /**
     * 校验ServiceInfo的配置
     *
     * @param baseUrl 配置信息
     * @return 配置是否有效
     */
    static boolean isValidConfig(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri uri = Uri.parse(baseUrl);
        String host = uri.getHost();
        String path = uri.getPath();

        // 不能包含路径，否则认为是配置错误
        if (!TextUtils.isEmpty(path)) {
            return false;
        }

        // 必须包含host
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return true;
    }

    /**
     * 根据提供的配置获取更新路径
     *
     * @param config 配置
     * @return 返回有意义的请求路径
     */
    static String getBackupUpdateUrl(@NonNull String config) {
        // Inserts a slash only when config lacks a trailing one, so both forms give a single slash
        // before "api".
        return config.endsWith("/")
                ? config + "api/v2/base/serviceinfo/info"
                : config + "/api/v2/base/serviceinfo/info";
    }

    /**
     * 获取本地预制的配置文件名
     *
     * @param config 配置
     * @return 文件名
     */
    static String getPresetAssertFileName(@NonNull String config) {
        Uri uri = Uri.parse(config);
        String host = uri.getHost();
        // Host "a.b.c" becomes "a_b_c.json"; a URL with no host gives "".
        return host != null ? host.replace(".", "_") + ".json" : "";
    }

    /**
     * 获取储存的key
     *
     * @param config 配置
     * @return 缓存Key
     */
    static String getStorageKey(@NonNull String config) {
        Uri uri = Uri.parse(config);
        String host = uri.getHost();
        if (host != null) {
            host = host.replace(".", "_");
        }
        // Host "a.b.c" gives "service_info_cache_a_b_c"; a URL with no host leaves just the
        // prefix.
        return "service_info_cache_" + (host != null ? host : "");
    }

    static boolean isEqual(@NonNull String first, @NonNull String second) {
        return first.equals(second);
    }
}
