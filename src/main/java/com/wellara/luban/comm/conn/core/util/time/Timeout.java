/*
 * Runs a callback once a fixed interval has passed unless cancelled. Calling startCheck again
 * cancels the pending check and restarts the countdown from zero.
 */
package com.wellara.luban.comm.conn.core.util.time;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timeout {

  private final ScheduledExecutorService executorService;

  private final long time;

  private final TimeUnit unit;

  private ScheduledFuture<?> timeoutFuture;

  public Timeout(ScheduledExecutorService executorService, long time, TimeUnit unit) {
    this.executorService = executorService;
    this.time = time;
    this.unit = unit;
  }

  /**
   * The int overload widens time to long and behaves like the other constructor.
   */
  public Timeout(ScheduledExecutorService executorService, int time, TimeUnit unit) {
    this.executorService = executorService;
    this.time = time;
    this.unit = unit;
  }

  public synchronized void startCheck(Runnable runnable) {
    // Only an unfinished future is cancelled; a finished one is simply replaced.
    if (timeoutFuture != null && !timeoutFuture.isDone()) {
      ConnUtils.cancelFuture(timeoutFuture);
    }
    timeoutFuture = executorService.schedule(runnable, time, unit);
  }

  public synchronized void cancel() {
    ConnUtils.cancelFuture(timeoutFuture);
  }

  /**
   * For instance, 5 SECONDS gives 5000.
   */
  public long getTimeoutInMills() {
    return unit.toMillis(time);
  }
}
