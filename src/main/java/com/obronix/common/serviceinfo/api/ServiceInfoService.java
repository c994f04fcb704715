/*
 * Contract for reading the stored app key, rewriting request URLs, and one-time setup of
 * environment URLs, hosts and the env flag.
 */
package com.obronix.common.serviceinfo.api;

public interface ServiceInfoService {
    String getAppkey();

    String getUrl(String url);

    void init(String appkey, String urlPublicEnv, String urlTestEnv, String urlPublicHost, String urlTestHost, int env);

}
