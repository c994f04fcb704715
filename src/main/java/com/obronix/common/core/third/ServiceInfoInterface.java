package com.obronix.common.core.third;

/**
 * Sets up endpoints per app key and environment and resolves URLs by key.
 */
public interface ServiceInfoInterface {

    void init(String appKey, String publicUrl, String testUrl, String publicHost, String testHost, int isPublicEnv);

    String getUrl(String urlKey);

}
