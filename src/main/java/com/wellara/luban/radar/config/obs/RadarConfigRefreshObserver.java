package com.wellara.luban.radar.config.obs;

import com.wellara.luban.radar.config.model.RadarConfigModel;

/**
 * <FileContext>
 * [FileDescription]
 * 雷达配置刷新观察者
 * [FileDescription]
 *
 * <FileContext>
 */
public interface RadarConfigRefreshObserver {

    /**
     * 配置刷新完事回调
     *
     * @param forceRefresh          当前请求是否为强制刷新
     * @param refreshFromNet        更新前配置和更新后的配置到底是不是相同，如果相同这里为true
     * @param newestRadarConfigs    包含本次请求结果的最新配置
     */
    void onRefresh(boolean forceRefresh, boolean refreshFromNet, RadarConfigModel[] newestRadarConfigs);
}
