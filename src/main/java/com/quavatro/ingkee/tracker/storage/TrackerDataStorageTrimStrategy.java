/*
 * Keeps each storage file near a target size, taken from TrackerConfig or defaulting to 4194304
 * bytes. trim compares the actual file size with that target. Above the target it escalates step
 * by step, rechecking the size after each step: compact the file, discard accumulation-zone
 * entries in halves, then wipe both zones. Above half the target it only compacts the file.
 * clearHalfOfStorageChunk detaches the front of a zone under its lock and deletes those entries
 * after releasing it.
 */
package com.quavatro.ingkee.tracker.storage;

import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.storage.base.TrackerDataStorage;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

/**
 * 埋点文件瘦身策略
 *
 * 单个文件的期望大小默认为4M, 超出后逐级清理埋点。
 *
 */
public class TrackerDataStorageTrimStrategy {

    /**
     * Sentinel for a missing config; being non-positive, it falls through to the default size.
     */
    private static final long INVALID_FILE_SIZE = -1;

    /**
     * 文件超出期望大小时逐级清理; 超过期望大小的一半时做一次文件trim
     */
    public boolean trim(TrackerDataStorage storage) {

        // Example with the default 4194304: a 5,000,000-byte file gets the escalating cleanup, a
        // 3,000,000-byte file (over 2,097,152) is only compacted, and a 1,000,000-byte file is
        // left alone and false is returned.
        long expectedFileSize = getExpectedFileSize();
        long fileSize = storage.getActualFileSize();

        if (fileSize > expectedFileSize) {
            trimTrackerDataStorageWisely(storage);
            return true;
        }

        // 文件大小达到期望大小的一半，也会进行文件trim
        if (fileSize > expectedFileSize / 2) {
            storage.trim();
            return true;
        }

        return false;
    }

    /**
     * 依次执行, 直到文件大小不再超出期望大小
     * 1: 文件trim;
     * 2: 清理半个堆积区埋点, 再文件trim;
     * 3: 清理余下的半个堆积区, 再文件trim;
     * 4: 全部清空堆积区
     * 5: 全部清空常规存储区
     */
    private void trimTrackerDataStorageWisely(TrackerDataStorage storage) {
        long maxFileSize = this.getExpectedFileSize();

        if (storage.getActualFileSize() < maxFileSize) {
            return;
        }

        // trim
        storage.trim();

        // Compaction alone may be enough, in which case no events are discarded.
        if (storage.getActualFileSize() < maxFileSize) {
            TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 已清理MMKV文件的冗余内容", storage.getActualFileName()));
            return;
        }

        // 清理半个堆积区埋点
        KVChunk UnstorageZone = storage.getAccumulationZone();
        clearHalfOfStorageChunk(UnstorageZone);
        storage.trim();
        TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 本次清理了一半的堆积区埋点", storage.getActualFileName()));

        // Each later stage runs only if the file is still larger than the target after the
        // previous stage's compaction.
        if (storage.getActualFileSize() > maxFileSize) {
            // 再清理一半
            clearHalfOfStorageChunk(UnstorageZone);
            storage.trim();
            TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 再次清理堆积区埋点余下的一半", storage.getActualFileName()));

            if (storage.getActualFileSize() > maxFileSize) {
                UnstorageZone.clearAll();
                storage.trim();
                TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 堆积区埋点已全部清理", storage.getActualFileName()));

                if (storage.getActualFileSize() > maxFileSize) {
                    // Last stage: normal-zone entries are discarded as well, so unsent events are
                    // lost when emptying the accumulation zone was not enough.
                    storage.getNormalStorageZone().clearAll();
                    storage.trim();
                    TrackerLogger.i(String.format("TrackerDataStorageTrimStrategy: file=%s 非堆积区的埋点已全部清理", storage.getActualFileName()));
                }
            }
        }

    }

    private void clearHalfOfStorageChunk(KVChunk chunk) {
        KVChunk half1 = null;

        // The range is computed and detached under the chunk's lock. The deletion of values runs
        // afterwards on the detached chunk, which the zone no longer references.
        synchronized (chunk.getLock()) {
            int count = chunk.count();
            if (count == 0) {
                return;
            }

            // Indices 0..count/2 inclusive: a count of 10 removes 6 entries, and a count of 1
            // removes the only one.
            half1 = chunk.subIsolatedChunk(0, count / 2);
        }
        half1.clearAll();
    }


    /**
     * 获取合理的单个文件大小
     */
    private long getExpectedFileSize() {
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();

        long logicalSize = config == null ? TrackerDataStorageTrimStrategy.INVALID_FILE_SIZE : config.getExceptedSingleFileSize();

        // A configured size of zero or less and a missing config both fall back to the
        // 4194304-byte default.
        if (logicalSize <= 0) {
            // 使用默认值4M
            logicalSize = 4194304L;
        }

        return logicalSize;
    }

}
