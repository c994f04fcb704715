/*
 * Periodically logs the state of every priority's tracker storage and trims those storages.
 * startMonitor schedules one repeating task that first runs two minutes after start and then every
 * thirty minutes. The task runs on the given executor, or on a private single-thread one when none
 * is given. Each run fetches the persistence and trim strategies from Trackers anew, so they may
 * be set or replaced after start. Stopping is not supported, so once started the task runs until
 * the executor is shut down.
 */
package com.quavatro.ingkee.tracker.monitor;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.monitor.base.Monitor;
import com.quavatro.ingkee.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.ingkee.tracker.storage.base.TrackerDataStorage;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class StorageMonitor implements Monitor {

    private static final int DEFAULT_MONITOR_FIRST_DELAY_MINUTE = 2;
    private static final int DEFAULT_MONITOR_INTERVAL_MINUTE = 30;
    private final AtomicBoolean mWorkingFlag = new AtomicBoolean(false);
    private final ScheduledExecutorService mScheduledExecutorService;

    public StorageMonitor(ScheduledExecutorService scheduledExecutorService) {
        // A null executor is replaced here, so the field is never null.
        mScheduledExecutorService = scheduledExecutorService != null ? scheduledExecutorService : Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void startMonitor() {
        // Only the first call schedules the task; later calls return at once because the flag
        // stays true from then on.
        if (!mWorkingFlag.compareAndSet(false, true)) {
            return;
        }

        // scheduleAtFixedRate suppresses all later runs if one run throws, so an exception from a
        // storage or strategy call inside this task ends the monitoring.
        mScheduledExecutorService.scheduleAtFixedRate(() -> {
            // Lets an already queued run exit quietly once the executor is shut down.
            if (mScheduledExecutorService.isShutdown() || mScheduledExecutorService.isTerminated()) {
                return;
            }

            TrackerDataPersistenceStrategy trackerDataPersistenceStrategy = Trackers.getInstance().getTrackerDataPersistenceStrategy();
            if (trackerDataPersistenceStrategy == null) {
                return;
            }

            Map<TrackerPriority, TrackerDataStorage> allTrackerDataStorages = trackerDataPersistenceStrategy.getAllTrackerDataStorages();
            // Null priorities and null storages are skipped so one bad entry does not stop the
            // others.
            for (TrackerPriority priority : allTrackerDataStorages.keySet()) {
                if (priority == null) {
                    continue;
                }

                TrackerDataStorage trackerDataStorage = allTrackerDataStorages.get(priority);
                if (trackerDataStorage == null) {
                    continue;
                }

                /* report storage state */
                reportStorageState(priority, trackerDataStorage);

                /* trim file and report storage state again */
                TrackerDataStorageTrimStrategy trackerDataStorageTrimStrategy = Trackers.getInstance().getTrackerDataStorageTrimStrategy();
                // With no trim strategy configured, each storage is reported once and left as is.
                if (trackerDataStorageTrimStrategy == null) {
                    continue;
                }

                // A second report is written only when trim returns true, so the log shows the
                // state both before and after the cut.
                if (trackerDataStorageTrimStrategy.trim(trackerDataStorage)) {
                    TrackerLogger.i(String.format("StorageMonitor: file=%s 已进行文件裁剪", trackerDataStorage.getActualFileName()));
                    reportStorageState(priority, trackerDataStorage);
                }
            }
        }, DEFAULT_MONITOR_FIRST_DELAY_MINUTE, DEFAULT_MONITOR_INTERVAL_MINUTE, TimeUnit.MINUTES);
    }

    @Override
    public void stopMonitor() {
        // Always throws, so callers must not try to stop this monitor.
        throw new RuntimeException("not support to stop storage monitor");
    }

    @Override
    public boolean isWorking() {
        return mWorkingFlag.get();
    }

    /**
     * Writes one log line per call; a null priority prints as an empty name.
     */
    private void reportStorageState(TrackerPriority trackerPriority, TrackerDataStorage trackerDataStorage) {
        TrackerLogger.i(String.format(
                "StorageMonitor: priority=%s file=%s, actualFileSize=%s, fileSize=%s, memCount=%s, accumulatedCount[待发送]=%s, normalCount[待发送]=%s, totalCount[待发送]=%s",
                trackerPriority == null ? "" : trackerPriority.name(),
                trackerDataStorage.getActualFileName(), trackerDataStorage.getActualFileSize(), trackerDataStorage.getTotalFileSize(),
                trackerDataStorage.getMemoryCount(),
                trackerDataStorage.getAccumulationZone().count(), trackerDataStorage.getNormalStorageZone().count(),
                trackerDataStorage.getCurrentCount()
        ));
    }
}
