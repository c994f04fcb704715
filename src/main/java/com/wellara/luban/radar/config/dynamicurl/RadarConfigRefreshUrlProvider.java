package com.wellara.luban.radar.config.dynamicurl;

/**
 * <FileContext>
 * [FileDescription]
 * 雷达配置动态变更的URL提供者
 * [FileDescription]
 *
 * <FileContext>
 */
public interface RadarConfigRefreshUrlProvider {

    /**
     * 获取雷达配置刷新域名
     * @return url
     */
    String getRefreshUrl();
}
