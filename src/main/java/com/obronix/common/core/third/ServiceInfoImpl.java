package com.obronix.common.core.third;

import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.startup.ServiceLocator;

/**
 * Default ServiceInfoInterface that forwards init and URL lookup to ServiceInfoService, which it
 * fetches from ServiceLocator on each call.
 */
public class ServiceInfoImpl implements ServiceInfoInterface {
    @Override
    public void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv) {
        ServiceLocator.getInstance().getService(ServiceInfoService.class).init(appKey, publicUrl, testUrl, publicHost, testHost, isPublicEnv);
    }

    @Override
    public String getUrl(String urlKey) {
        // Returns the URL the service maps to urlKey, such as the LONG_CONNECTION_CONFIG key used
        // during common-service init.
        return ServiceLocator.getInstance().getService(ServiceInfoService.class).getUrl(urlKey);
    }
}
