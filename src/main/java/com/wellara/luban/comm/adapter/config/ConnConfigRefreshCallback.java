package com.wellara.luban.comm.adapter.config;

import com.wellara.luban.comm.facade.config.ConnConfig;

public interface ConnConfigRefreshCallback {

    /**
     * stop by user
     */
    int USER_STOP = 1;

    /**
     * no network
     */
    int NO_NETWORK = 1000;

    /**
     * IO error
     */
    int IO_FAILED = 1001;

    /**
     * 响应码有问题
     */
    int RESPONSE_FAILED = 1002;

    /**
     * 数据有问题
     */
    int DATA_FAILED = 1003;

    /**
     * 刷新成功
     */
    void onSuccess(ConnConfig connConfig);

    /**
     * 刷新失败
     */
    void onFailed(int code, String msg);
}
