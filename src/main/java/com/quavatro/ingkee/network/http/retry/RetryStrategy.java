package com.quavatro.ingkee.network.http.retry;

public interface RetryStrategy {

    /*
     * 最大重试次数
     * @return 最大次数
     */
    int getMaxRetryCount();

    /*
     * 重试间隔时间
     *
     * @param retryCount 当前重试次数
     * @return 间隔时间
     */
    long getRetryInterval(int retryCount);

}
