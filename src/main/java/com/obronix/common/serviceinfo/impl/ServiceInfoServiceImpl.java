/*
 * Implements ServiceInfoService by passing reads to ServiceInfoStorage and ServiceInfoManager.
 * init stores the app key, both environment URLs, both hosts and the env flag, then starts a
 * RefreshStrategy bound to the manager singleton.
 */
package com.obronix.common.serviceinfo.impl;

import com.obronix.common.serviceinfo.RefreshStrategy;
import com.obronix.common.serviceinfo.ServiceInfoManager;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

public class ServiceInfoServiceImpl implements ServiceInfoService {
    @Override
    public String getAppkey() {
        return ServiceInfoStorage.getAppKey();
    }

    @Override
    public String getUrl(String url) {
        return ServiceInfoManager.getInstance().getUrl(url);
    }

    @Override
    public void init(String appkey, String urlPublicEnv, String urlTestEnv, String urlPublicHost, String urlTestHost, int env) {
        // All values are written to storage before the refresh strategy is created, so the
        // strategy starts with them already stored.
        ServiceInfoStorage.setAppKey(appkey);
        ServiceInfoStorage.setPublicUlr(urlPublicEnv);
        ServiceInfoStorage.setTestUlr(urlTestEnv);
        ServiceInfoStorage.setPublicHost(urlPublicHost);
        ServiceInfoStorage.setTestHost(urlTestHost);
        ServiceInfoStorage.setPublicEnv(env);
        // A new RefreshStrategy is built on every call, so calling init twice starts
        // initOnAppStart twice.
        RefreshStrategy refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());
        refreshStrategy.initOnAppStart();
    }
}
