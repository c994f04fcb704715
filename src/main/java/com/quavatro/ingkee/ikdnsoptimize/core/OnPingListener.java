package com.quavatro.ingkee.ikdnsoptimize.core;

public interface OnPingListener {
    /**
     * 完成ping(一次性),此状态可能多次
     */
    void onComplete();

    /**
     * ping 结果回调，此状态可能会多次
     *
     * @param host     域名
     * @param ip       ip
     * @param pingCost 耗时
     *
     */
    void onPing(String host, String ip, int pingCost);
}
