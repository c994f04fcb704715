/*
 * Persists keys in MMKV so their expiry survives process restarts, storing for each key when it
 * was written and how many seconds it lives. Each AgedStore method first calls initIfNeed, which
 * lazily opens an MMKV instance named from the store id and the current process name. After
 * opening, a background pass on the scheduler rereads all stored keys, drops unreadable or expired
 * ones and schedules removal for the rest; put schedules removal for its own key. Expiry is
 * enforced only by these scheduled tasks, so contain stays true until a key's removal task runs.
 */
package com.wellara.luban.comm.conn.core.util.storage.keystore;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.tracker.utils.MMKVHelper;
import com.quavatro.ingkee.tracker.utils.ProcessUtils;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * MMKV-backed store whose keys expire after their survival time.
 */
public class AgedPersistentTextStore implements AgedStore<String> {
  private static final String STORE_ID = "lb-comm-aged-store";
  private volatile MMKV mStore;
  private final Context mAppContext;
  private final ScheduledExecutorService mScheduler;
  private final String mID;
  /**
   * Static, so the process name is looked up once and shared by every instance in the process.
   */
  private static String mProcessName;

  public AgedPersistentTextStore(Context context, ScheduledExecutorService scheduler, String id) {
    Context applicationContext = context.getApplicationContext();
    this.mAppContext = applicationContext != null ? applicationContext : context;
    this.mScheduler = scheduler;
    this.mID = id;
  }

  /**
   * Double-checked opening: the volatile read skips the lock once opened, and needRecover makes
   * only the thread that actually opened the store submit the recovery pass, outside the lock.
   */
  public void initIfNeed() {
    if (mStore != null) {
      return;
    }
    boolean needRecover = false;
    synchronized (this) {
      if (mStore == null) {
        String processName = mProcessName;
        if (processName == null) {
          processName = ProcessUtils.getCurrentProcessName(mAppContext);
          mProcessName = processName;
        }
        MMKVHelper.initMMKVIfNeed(mAppContext);
        // The process-name suffix gives each process its own file, which is what
        // SINGLE_PROCESS_MODE assumes.
        mStore = MMKV.mmkvWithID(STORE_ID + "-" + mID + "-" + processName, MMKV.SINGLE_PROCESS_MODE);
        needRecover = true;
      }
    }
    if (needRecover) {
      //remove aged key
      mScheduler.submit(() -> {
        // Runs asynchronously, so until it finishes, keys that expired in an earlier run still
        // make contain return true.
        recoverWatchingAgedKey(mStore);
      });
    }
  }

  private void recoverWatchingAgedKey(MMKV store) {
    String[] allKeys = store.allKeys();
    if (allKeys == null || allKeys.length <= 0) {
      return;
    }
    // each value is stored as "recordTime:survivalTime" (ms:seconds)
    long now = System.currentTimeMillis();
    for (String key : allKeys) {
      if (key == null) {
        continue;
      }
      String value = store.decodeString(key);
      // Missing or empty values cannot carry a deadline, so the key is removed outright.
      if (TextUtils.isEmpty(value)) {
        store.removeValueForKey(key);
        continue;
      }
      StoreItem item = StoreItem.fromValue(key, value);
      if (item == null) {
        store.removeValueForKey(key);
        continue;
      }
      long storeTime = item.recordTime;
      long unitAllotment = item.survivalTime;
      // Stored at 1,000,000 ms with 60 s survival gives a deadline of 1,060,000; at now =
      // 1,030,000 removal is scheduled in 30 s.
      long deadline = storeTime + unitAllotment * 1000L;
      // The remaining time is truncated to whole seconds, so 1,500 ms left becomes 1 s and 800 ms
      // becomes 0, an immediate removal.
      if (now < storeTime) {
        // clock moved back: restart the full survival time
        watchAgedKey(key, unitAllotment);
      } else if (now < deadline) {
        // watch for the remaining time
        watchAgedKey(key, TimeUnit.MILLISECONDS.toSeconds(deadline - now));
      } else {
        // already expired
        remove(key);
      }
    }
  }

  /**
   * The delay is always in seconds, matching the stored survival format.
   */
  private void watchAgedKey(String key, long delay) {
    mScheduler.schedule(() -> {
      remove(key);
    }, delay, TimeUnit.SECONDS);
  }

  @Override
  public void put(String key, long delay, TimeUnit unit) {
    initIfNeed();
    MMKV store = mStore;
    if (store != null) {
      // survivalTime keeps the caller's unit; both the stored value and the scheduled delay
      // convert it to seconds, so put(k, 500, MILLISECONDS) stores 0 s and is removed at once.
      StoreItem storeItem = new StoreItem(key, delay, unit);
      // Re-putting overwrites the value but leaves the earlier removal task scheduled, and that
      // task removes the key at the earlier time.
      store.encode(storeItem.key, storeItem.getValue());
      watchAgedKey(storeItem.key, unit.toSeconds(storeItem.survivalTime));
    }
  }

  @Override
  public boolean contain(String key) {
    initIfNeed();
    MMKV store = mStore;
    // No deadline check here: a key counts as present until its scheduled removal has run.
    return store != null && store.contains(key);
  }

  @Override
  public void remove(String key) {
    initIfNeed();
    MMKV store = mStore;
    if (store != null && store.contains(key)) {
      store.removeValueForKey(key);
    }
  }

  @Override
  public void clear() {
    initIfNeed();
    MMKV store = mStore;
    if (store != null) {
      store.clearAll();
    }
  }

  /**
   * Serialized as "recordTime:survivalSeconds", with recordTime in epoch milliseconds.
   */
  private static class StoreItem {
    private final String key;
    private final long survivalTime;
    private final TimeUnit timeUnit;
    private long recordTime;

    private StoreItem(String key, long duration, TimeUnit unit) {
      this.key = key;
      this.survivalTime = duration;
      this.timeUnit = unit;
    }

    private String getValue() {
      // recordTime is stamped when the value is built, so the deadline counts from the moment of
      // encoding.
      recordTime = System.currentTimeMillis();
      long unitAllotment = timeUnit.toSeconds(survivalTime);
      return recordTime + ":" + unitAllotment;
    }

    private static StoreItem fromValue(String key, String value) {
      String[] deadLine = value.split(":");
      // Values such as "123" or "1:2:3" yield null, and the recovery pass then deletes the key.
      if (deadLine.length != 2) {
        return null;
      }
      try {
        long storeTime = Long.parseLong(deadLine[0]);
        long unitAllotment = Long.parseLong(deadLine[1]);
        // Restored items are always in seconds, because that is the unit getValue wrote.
        StoreItem item = new StoreItem(key, unitAllotment, TimeUnit.SECONDS);
        item.recordTime = storeTime;
        return item;
      } catch (NumberFormatException e) {
        return null;
      }
    }
  }
}
