/*
 * Schedules one timeout command on the given executor after a fixed time. Starting a new check
 * cancels any check still pending, so only the latest one stays scheduled. cancel stops the
 * current one.
 */
package com.wellara.luban.tcpping.conn.utils.time;

import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timeout {

    private final ScheduledExecutorService executorService;
    private final long time;
    private final TimeUnit unit;

    private ScheduledFuture timeoutFuture;

    public Timeout(ScheduledExecutorService executorService, long time, TimeUnit unit) {
        this.executorService = executorService;
        this.time = time;
        this.unit = unit;
    }

    // 生成超时检测
    public synchronized void startCheck(final Runnable command) {
        if (timeoutFuture != null && !timeoutFuture.isDone()) {
            // 取消尚未结束的超时检测
            ConnUtils.cancelFuture(timeoutFuture);
        }

        timeoutFuture = executorService.schedule(command, time, unit);
    }

    public synchronized void cancel() {
        ConnUtils.cancelFuture(timeoutFuture);
    }


    /**
     * Converts the configured duration to milliseconds, so 5 seconds gives 5000.
     */
    public long getTimeoutInMills() {
        return unit.toMillis(time);
    }
}
