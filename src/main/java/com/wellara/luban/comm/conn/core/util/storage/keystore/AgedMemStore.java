/*
 * Keeps keys in an in-memory set and drops each one after its delay by scheduling a removal task
 * on the supplied executor. Every set access is synchronized on the store, because the scheduled
 * remove runs on executor threads alongside callers.
 */
package com.wellara.luban.comm.conn.core.util.storage.keystore;

import java.util.HashSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * AgedMemStore
 * The data will disappear while process kill.
 */
public class AgedMemStore<T> implements AgedStore<T> {
  private final HashSet<T> mStore;
  private final ScheduledExecutorService mScheduler;

  public AgedMemStore(ScheduledExecutorService scheduler) {
    mScheduler = scheduler;
    mStore = new HashSet<>();
  }

  @Override
  public synchronized void put(T key, long delay, TimeUnit unit) {
    mStore.add(key);
    // Putting an existing key again schedules a second removal; the earlier task still fires first
    // and removes the key, so a re-put does not extend its life.
    mScheduler.schedule(() -> {
      remove(key);
    }, delay, unit);
  }

  @Override
  public synchronized boolean contain(T key) {
    return mStore.contains(key);
  }

  @Override
  public synchronized void remove(T key) {
    mStore.remove(key);
  }

  @Override
  public synchronized void clear() {
    mStore.clear();
  }
}
