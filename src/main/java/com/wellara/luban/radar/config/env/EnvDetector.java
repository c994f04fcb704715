/*
 * Reports whether radar config is fetched from production, judged only by the refresh URL the
 * injected provider returns at call time.
 */
package com.wellara.luban.radar.config.env;

import android.text.TextUtils;

import com.wellara.luban.radar.config.dynamicurl.RadarConfigRefreshUrlProvider;

/**
 * <FileContext>
 * [FileDescription]
 * 检测当前环境
 * [FileDescription]
 *
 * <FileContext>
 */
public class EnvDetector {

    private final RadarConfigRefreshUrlProvider urlProvider;

    public EnvDetector(RadarConfigRefreshUrlProvider urlProvider) {
        this.urlProvider = urlProvider;
    }

    public boolean isProductionEnv() {
        String refreshUrl = urlProvider.getRefreshUrl();
        // A null or empty URL counts as non-production, as does any URL containing the QA host.
        return !TextUtils.isEmpty(refreshUrl) && !refreshUrl.contains("qaapi.devhost.example");
    }
}
