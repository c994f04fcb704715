package foundation.channel.config.service;

import com.obronix.common.channelconfig.api.ChannelConfigService;

import core.provider.ServiceProvider;

/**
 * 渠道配置服务的提供者
 */
public class ChannelConfigProvider implements ServiceProvider<ChannelConfigService> {
    private final ChannelConfigService impl;

    public ChannelConfigProvider(ChannelConfigService impl) {
        this.impl = impl;
    }

    @Override
    public ChannelConfigService getImpl() {
        return impl;
    }
}
