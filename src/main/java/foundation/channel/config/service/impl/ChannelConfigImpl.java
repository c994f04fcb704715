package foundation.channel.config.service.impl;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.channelconfig.api.ChannelMetaDataConstant;
import com.wellara.inke_channelinfo.ChannelVersionFetcher;

/**
 * 渠道配置: 渠道号、license id、广告追踪码从 apk 的渠道信息读取, 版本号为应用的 versionName,
 * 包环境为 application 的 meta-data env_config (缺省为线上)
 */
public class ChannelConfigImpl implements ChannelConfigService {
    private final Application application;
    private final ChannelVersionFetcher fetcher;

    public ChannelConfigImpl(Application application) {
        this.application = application;
        this.fetcher = new ChannelVersionFetcher(application.getApplicationInfo());
    }

    @Override
    public String getChannelCode() {
        return fetcher.getChannelCode();
    }

    @Override
    public String getClientVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getAdTraceCode() {
        return fetcher.getAdTraceCode();
    }

    @Override
    public int getPackageEnv() {
        return getOriginPackageEnv();
    }

    @Override
    public int getOriginPackageEnv() {
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? ChannelMetaDataConstant.ENV_PUBLIC : metaData.getInt(ChannelMetaDataConstant.ENV_CONFIG, ChannelMetaDataConstant.ENV_PUBLIC);
        } catch (PackageManager.NameNotFoundException e) {
            return ChannelMetaDataConstant.ENV_PUBLIC;
        }
    }

    @Override
    public String getLicenceId() {
        return fetcher.getLicenceId();
    }
}
