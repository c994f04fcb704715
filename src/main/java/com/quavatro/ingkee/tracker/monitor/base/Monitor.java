/*
 * Start, stop and status contract shared by the send and storage monitors.
 */
package com.quavatro.ingkee.tracker.monitor.base;

public interface Monitor {

    /**
     * 开启监控
     */
    void startMonitor();

    /**
     * 关闭监控
     */
    void stopMonitor();

    /**
     * 查看监控器是否处于工作状态
     */
    boolean isWorking();
}
