/*
 * Maps each tracker priority (Core, Important, Normal) to its own storage file and decides, per
 * priority, where new events are written and which stored events are detached for sending. The
 * constructor builds three storages from one file name pattern and freezes the mapping. Every
 * public lookup first runs checkPriority, which throws an Error for a priority without storage.
 * New writes go to a storage's accumulation zone only while sends are failing and the normal zone
 * holds more than 200 entries. isolateNewestTrackerData detaches the whole normal zone plus at
 * most the last 200 accumulated entries.
 */
package com.quavatro.ingkee.tracker.storage;

import android.content.Context;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.monitor.SendMonitor;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.storage.base.TrackerDataStorage;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 埋点数据存储策略
 * 通过优先级, 决定埋点的储存区:
 * 常规存储区、堆积区
 *
 */
public class TrackerDataPersistenceStrategy {
    /**
     * Filled with "core", "important" or "normal" to give the file name passed to
     * TrackerDataStorage.create.
     */
    private static final String FILE_NAME_FORMAT = "tracker_data_%s";

    /**
     * Used twice: a normal zone above this count can switch writes to the accumulation zone, and
     * it caps how many accumulated entries are isolated per call.
     */
    private static final int LIMIT_COUNT_OF_NORMAL_ZONE = 200;

    /**
     * Fixed after construction, so the set of priorities with storage never changes later and
     * checkPriority's answer is stable.
     */
    private final Map<TrackerPriority, TrackerDataStorage> mStorageMapping;

    public TrackerDataPersistenceStrategy(Context context, ExecutorService executor) {

        // 每个级别的埋点各自使用一个存储文件
        Map<TrackerPriority, TrackerDataStorage> mapping = new HashMap<>();

        final TrackerDataStorage coreStorage = TrackerDataStorage.create(
                String.format(FILE_NAME_FORMAT, "core"),
                context,
                executor);

        mapping.put(TrackerPriority.Core, coreStorage);
        mapping.put(TrackerPriority.Important, TrackerDataStorage.create(
                String.format(FILE_NAME_FORMAT, "important"),
                context,
                executor));
        mapping.put(TrackerPriority.Normal, TrackerDataStorage.create(
                String.format(FILE_NAME_FORMAT, "normal"),
                context,
                executor));

        mStorageMapping = Collections.unmodifiableMap(mapping);
    }

    /**
     * 获取所有埋点数据的储存对象
     */
    public Map<TrackerPriority, TrackerDataStorage> getAllTrackerDataStorages() {
        // Returns a fresh mutable HashMap, so callers can change the result without touching the
        // frozen mapping. Null keys are skipped silently; null storages are skipped with an error
        // log.
        HashMap<TrackerPriority, TrackerDataStorage> storageMapping = new HashMap<>();
        for (TrackerPriority key : mStorageMapping.keySet()) {
            if (key == null) {
                continue;
            }
            TrackerDataStorage storage = mStorageMapping.get(key);
            if (storage == null) {
                TrackerLogger.e(String.format(
                        "TrackerDataPersistenceStrategy: 未找到priority=%s的埋点存储对象",
                        key.getLevelString()));
                continue;
            }
            storageMapping.put(key, storage);
        }
        return storageMapping;
    }

    /**
     * 隔离出最新的埋点数据; 某个区域没有数据时, 对应项为null
     * @param priority 决定从哪个存储中隔离埋点
     * @return KVChunk[] [0]常规存储区的全部埋点; [1]堆积区最新的埋点
     */
    public KVChunk[] isolateNewestTrackerData(TrackerPriority priority) {

        // Throws before any zone is touched if the priority has no storage.
        checkPriority(priority);

        TrackerDataStorage storage = decideStorage(priority);
        KVChunk normalStorageZone = storage.getNormalStorageZone();
        KVChunk accumulationZone = storage.getAccumulationZone();

        KVChunk normal = null;
        KVChunk accumulation = null;

        // Holding the zone's lock across count and subIsolatedChunk keeps the range valid; a
        // concurrent add cannot change the size in between.
        synchronized (normalStorageZone.getLock()) {
            int count = normalStorageZone.count();
            if (count > 0) {

                // 全部导出为独立的KVChunk
                normal = normalStorageZone.subIsolatedChunk(0, Math.max(0, normalStorageZone.count() - 1));
            }
        }

        synchronized (accumulationZone.getLock()) {
            int count = accumulationZone.count();
            if (count > 0) {
                // 堆积区数据, 只取最新的LIMIT_COUNT_OF_NORMAL_ZONE条
                accumulation = accumulationZone.subIsolatedChunk(Math.max(0, count - LIMIT_COUNT_OF_NORMAL_ZONE), count - 1);
            }
        }

        // Either slot is null when its zone was empty, so callers must check both.
        return new KVChunk[] {normal, accumulation};
    }

    public KVChunk decideStorageZone(TrackerPriority priority) {
        checkPriority(priority);

        TrackerDataStorage storage = decideStorage(priority);

        // The zone is chosen per call, so a storage can switch back to its normal zone as soon as
        // a send succeeds again.
        return needAccumulate(storage) ?
                storage.getAccumulationZone() :
                storage.getNormalStorageZone();
    }

    public TrackerDataStorage decideStorage(TrackerPriority priority) {
        checkPriority(priority);
        return mStorageMapping.get(priority);
    }

    private boolean needAccumulate(TrackerDataStorage dataStorage) {
        SendMonitor sendMonitor = Trackers.getInstance().getSendMonitor();

        // True only when a monitor exists, it reports no recent success, and the normal zone holds
        // more than 200 entries. Example: 201 entries with failing sends uses the accumulation
        // zone; 201 entries after a recent success, or no monitor at all, keeps the normal zone.
        return sendMonitor != null &&
                !sendMonitor.hasRecentSuccess() &&
                dataStorage.getNormalStorageZone().count() > LIMIT_COUNT_OF_NORMAL_ZONE;
    }

    private void checkPriority(TrackerPriority priority) {
        // 严格检查priority, 确保对应的存储可用
        if (!mStorageMapping.keySet().contains(priority)) {
            // An Error rather than an Exception, so ordinary catch (Exception) blocks do not
            // absorb a missing storage.
            throw new Error(String.format(
                    "TrackerDataPersistenceStrategy: 未实现 %s 级别埋点对应的存储, priority缺失",
                    priority.getLevelString()));
        }

        // Second guard, for a priority that is mapped but to null.
        if (mStorageMapping.get(priority) == null) {
            throw new Error(String.format(
                    "TrackerDataPersistenceStrategy: 未实现 %s 级别埋点对应的存储, 存储对象缺失",
                    priority.getLevelString()));
        }
    }

}
