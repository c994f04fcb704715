package com.obronix.common.serviceinfo;

/**
 * 环境状态回调
 */
public interface ServiceInfoStateCallback {
    /**
     * 获取状态
     */
    int getEnvState();
}
