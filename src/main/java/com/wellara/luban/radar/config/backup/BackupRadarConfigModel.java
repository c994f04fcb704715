/*
 * Common base type for the built-in fallback radar configurations; it adds no members to
 * RadarConfigModel.
 */
package com.wellara.luban.radar.config.backup;

import com.wellara.luban.radar.config.model.RadarConfigModel;

public class BackupRadarConfigModel extends RadarConfigModel {
}
