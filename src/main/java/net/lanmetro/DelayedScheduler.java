package net.lanmetro;

import net.calnovan.NetUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedScheduler {
    public final ScheduledExecutorService executor;
    public final int delay;
    public final TimeUnit unit;
    public ScheduledFuture scheduledFuture;

    public DelayedScheduler(ScheduledExecutorService executor, int delay, TimeUnit unit) {
        this.executor = executor;
        this.delay = delay;
        this.unit = unit;
    }

    public synchronized void schedule(Runnable job) {
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            NetUtils.cancel(scheduledFuture);
        }
        scheduledFuture = executor.schedule(job, delay, unit);
    }

    public long getDelayMillis() {
        return unit.toMillis(delay);
    }

    public synchronized void cancel() {
        NetUtils.cancel(scheduledFuture);
    }
}
