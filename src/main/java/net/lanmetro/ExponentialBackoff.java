package net.lanmetro;

import net.calnovan.NetUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Exponential Backoff Algorithm
 */
public class ExponentialBackoff {
    public final int initialDelay;
    public final float multiplier;
    public final int maxDelay;
    public int currentDelay = -1;

    public volatile long lastRunTime;
    public ScheduledFuture scheduledTask;

    public ExponentialBackoff(int initialDelay, float multiplier, int maxDelay) {
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
        this.maxDelay = maxDelay;
    }

    public synchronized void increaseDelay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        } else {
            currentDelay = Math.min((int) (currentDelay * multiplier), maxDelay);
        }
    }

    public synchronized int getDelay() {
        if (currentDelay <= 0) {
            currentDelay = initialDelay;
        }
        return currentDelay;
    }

    public synchronized void reset() {
        currentDelay = -1;
        cancel();
    }

    public synchronized void cancel() {
        NetUtils.cancel(scheduledTask);
    }


    public void throttle(final ScheduledExecutorService scheduler, final Runnable task) {
        long lastInterval = NetUtils.now() - lastRunTime;
        if (lastInterval >= getDelay()) {
            lastRunTime = NetUtils.now();
            task.run();
            increaseDelay();
        } else {
            long delay = getDelay() - lastInterval;
            synchronized (this) {
                if (scheduledTask != null && !scheduledTask.isDone()) {
                    return;
                }
                scheduledTask = scheduler.schedule(() -> throttle(scheduler,task), delay, TimeUnit.MILLISECONDS);
            }
        }
    }
}
