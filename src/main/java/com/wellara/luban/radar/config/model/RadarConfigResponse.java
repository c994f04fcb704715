/*
 * Response envelope that adds the radar configuration payload to the base network model.
 */
package com.wellara.luban.radar.config.model;

import com.wellara.core.network.model.BaseModel;

public class RadarConfigResponse extends BaseModel {
    public RadarConfigModel data;
}
