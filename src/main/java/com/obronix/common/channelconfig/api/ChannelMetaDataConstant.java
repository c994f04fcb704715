/*
 * Holds the key name for environment configuration and the integer codes for the public, QA and
 * test environments.
 */
package com.obronix.common.channelconfig.api;

public class ChannelMetaDataConstant {
    public static final String ENV_CONFIG = "env_config";     //环境配置
    public static final int ENV_PUBLIC = 0;                 // 服务器公网
    public static final int ENV_QA = 1;                     // 测试环境(qa)
    public static final int ENV_TEST = 2;                   // 开发环境(test)
}
