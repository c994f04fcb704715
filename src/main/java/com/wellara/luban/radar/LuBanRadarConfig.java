/*
 * Radar config whose default refresh URL is looked up in ServiceInfoManager under
 * LUBAN_RADAR_CONFIG_GET, so implementers need not supply one.
 */
package com.wellara.luban.radar;

import com.wellara.luban.radar.config.dynamicurl.RadarConfigRefreshUrlProvider;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

public interface LuBanRadarConfig extends RadarConfigRefreshUrlProvider {

    String KEY_RADAR_CONFIG_FRESH_URL = "LUBAN_RADAR_CONFIG_GET";

    @Override
    default String getRefreshUrl() {
        return ServiceInfoManager.getInstance().getUrl(KEY_RADAR_CONFIG_FRESH_URL);
    }
}
