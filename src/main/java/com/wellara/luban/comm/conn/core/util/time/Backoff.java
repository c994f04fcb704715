/*
 * Rate-limits a repeated action. retry runs the command at once if at least the current delay has
 * passed since the last run, otherwise it schedules a single deferred attempt for the remainder.
 * After each run, computeNext grows the delay by the multiplier up to the maximum. reset restores
 * the start delay and cancels the pending attempt.
 */
package com.wellara.luban.comm.conn.core.util.time;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Backoff {

  /**
   * -1 means unset; computeNext and getCurDelay both treat any value at or below zero as the start
   * delay.
   */
  private int curDelayInMills = -1;
  private volatile long lastDoActionTime;
  private volatile ScheduledFuture<?> retryFuture;

  private final float multiplier;
  private final int startDelayInMills;
  private final int maxDelayInMills;

  public Backoff(int startDelayInMills, float multiplier, int maxDelayInMills) {
    this.startDelayInMills = startDelayInMills;
    this.multiplier = multiplier;
    this.maxDelayInMills = maxDelayInMills;
  }

  public synchronized void computeNext() {
    if (curDelayInMills <= 0) {
      curDelayInMills = startDelayInMills;
    } else {
      // With start 1000, multiplier 2 and max 8000 the delays go 1000, 2000, 4000, 8000, 8000; the
      // int cast drops fractions.
      curDelayInMills = Math.min((int) (curDelayInMills * multiplier), maxDelayInMills);
    }
  }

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

  public void retry(ScheduledExecutorService scheduler, Runnable command) {
    long elapsed = ConnUtils.nowInMills() - lastDoActionTime;
    if (elapsed >= getCurDelay()) {
      lastDoActionTime = ConnUtils.nowInMills();
      command.run();
      computeNext();
    } else {
      long remain = getCurDelay() - elapsed;
      synchronized (this) {
        // Only one deferred attempt is kept; retry calls made while it is pending are dropped
        // along with their command.
        if (retryFuture != null && !retryFuture.isDone()) {
          return;
        }
        // 距上次执行的时间不够当前延迟，等待够了再执行
        retryFuture = scheduler.schedule(() -> {
            // 到点了: 清掉自己, 时钟若还差一点可以再排一次
            synchronized (Backoff.this) {
              retryFuture = null;
            }
            // Re-entering retry rechecks the elapsed time and reschedules if the clock still falls
            // short.
            retry(scheduler, command);
          }, remain, TimeUnit.MILLISECONDS);
      }
    }
  }

  public synchronized void cancelRetry() {
    ConnUtils.cancelFuture(retryFuture);
  }
}
