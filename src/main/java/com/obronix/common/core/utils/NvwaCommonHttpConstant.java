/*
 * Holds a shared string key for the local long-connection configuration.
 */
package com.obronix.common.core.utils;

public class NvwaCommonHttpConstant {
    /**
     * 本地长链接相关配置
     **/
    public static final String LONG_CONNECTION_CONFIG = "LONG_CONNECTION_CONFIG";

}
