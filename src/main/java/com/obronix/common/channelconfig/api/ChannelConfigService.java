/*
 * Read-only source of channel settings: channel code, client version, ad trace code, licence id,
 * and current and original package environment.
 */
package com.obronix.common.channelconfig.api;

public interface ChannelConfigService {

    String getChannelCode();

    String getClientVersion();

    String getAdTraceCode();

    int getPackageEnv();

    int getOriginPackageEnv();

    String getLicenceId();
}
