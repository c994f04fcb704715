/*
 * Keeps a retry delay that starts at startDelayInMills and grows by multiplier up to
 * maxDelayInMills, and uses it to throttle a command. retry runs the command at once if at least
 * the current delay has passed since its last run, then grows the delay. Otherwise it schedules
 * itself for the remaining time and keeps at most one retry pending. reset returns to the start
 * delay and cancels that pending retry.
 */
package com.wellara.luban.tcpping.conn.utils.time;

import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Backoff {
    private final int startDelayInMills;
    private final float multiplier;
    private final int maxDelayInMills;

    public Backoff(int startDelayInMills, float multiplier, int maxDelayInMills) {
        this.startDelayInMills = startDelayInMills;
        this.multiplier = multiplier;
        this.maxDelayInMills = maxDelayInMills;
    }


    // 当前延迟
    private int curDelayInMills = -1;
    // 上一次做延迟动作时间
    private volatile long lastDoActionTime;
    // 上一次重试任务
    private ScheduledFuture retryFuture;


    public synchronized void computeNext() {
        // A non-positive value means not started, so the first step gives the start delay.
        // Example: start 1000, multiplier 2, max 5000 gives 1000, 2000, 4000, 5000, 5000.
        if (curDelayInMills <= 0) {
            curDelayInMills = startDelayInMills;
        } else {
            curDelayInMills = Math.min((int) (curDelayInMills * multiplier), maxDelayInMills);
        }
    }

    // 如果未开始 直接返回startDelayInMills
    public synchronized int getCurDelay() {
        if (curDelayInMills <= 0) {
            curDelayInMills = startDelayInMills;
        }
        return curDelayInMills;
    }

    public synchronized void reset() {
        curDelayInMills = -1;
        cancelRetry();
    }

    public void retry(ScheduledExecutorService executorService, final Runnable command) {
        // lastDoActionTime starts at 0, so the first call sees a large gap and runs at once.
        long sinceLastTime = ConnUtils.nowInMills() - lastDoActionTime;
        if (sinceLastTime >= getCurDelay()) {
            lastDoActionTime = ConnUtils.nowInMills();
            command.run();
            computeNext();
        } else {
            long nextDelay = getCurDelay() - sinceLastTime;
            synchronized (this) {
                if (retryFuture != null && !retryFuture.isDone()) {
                    return;
                }
                retryFuture = executorService.schedule(() -> retry(executorService, command), nextDelay, TimeUnit.MILLISECONDS);
            }
        }
    }

    public synchronized void cancelRetry() {
        ConnUtils.cancelFuture(retryFuture);
    }
}
