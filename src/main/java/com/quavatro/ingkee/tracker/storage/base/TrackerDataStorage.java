/*
 * Holds tracking data in two zones, accumulation and normal, which start as in-memory chunks while
 * a background task tries to open an MMKV file. If the volume has at least 30MB usable and MMKV
 * opens, each zone is replaced by an MMKV-backed chunk into which the matching memory chunk is
 * merged. If either condition fails, the memory chunks stay in use for the life of the object. The
 * zone getters and the counters share the instance lock with that switch. Anything that needs the
 * MMKV object reads it through the future without blocking and gets null or zero until loading has
 * finished.
 */
package com.quavatro.ingkee.tracker.storage.base;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.tracker.utils.FileUtils;
import com.quavatro.ingkee.tracker.utils.ProcessUtils;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TrackerDataStorage {
    private static final String SUB_STORAGE_PATH = "tracker_data_storage";
    private static final String ACCUMULATION_CHUNK_ID = "Accumulation";
    private static final String NORMAL_CHUNK_ID = "Normal";
    /**
     * Evaluated as the int 31,457,280 and widened to long; the product fits in int, so it does not
     * overflow.
     */
    private static final long MIN_ALLOWED_STORAGE_SPACE = 30 * 1024 * 1024; // 至少保留30MB的空间

    private final TimeSensitiveMemoryChunk mAccumulationMemoryZone;
    private final MemoryChunk mNormalMemoryZone;
    /**
     * Written once, inside applyStorageZone on the executor thread under the instance lock; stays
     * null in memory-only mode.
     */
    private TimeSensitiveStorageChunk mAccumulationStorageZone;
    private StorageChunk mNormalStorageZone;
    private final String mFileName;
    /**
     * Resolves to null when space is short or MMKV fails to open, so a null result means
     * memory-only mode.
     */
    private final Future<MMKV> mHostFuture;

    /**
     * Example: process "com.app:push" gives filesDir/tracker_data_storage/com.app:push, so each
     * named process gets its own directory, while an empty name shares the base directory.
     */
    public static TrackerDataStorage create(String fileName, Context context, ExecutorService executor) {
        String processName = ProcessUtils.getCurrentProcessName(context);
        String filesDir = context.getFilesDir().getAbsolutePath();
        String path;
        if (TextUtils.isEmpty(processName)) {
            path = filesDir + File.separator + SUB_STORAGE_PATH;
        } else {
            path = filesDir + File.separator + SUB_STORAGE_PATH + File.separator + processName;
        }
        return new TrackerDataStorage(fileName, path, context, executor);
    }

    private TrackerDataStorage(String fileName, String path, Context context, ExecutorService executor) {
        mFileName = fileName;
        mAccumulationMemoryZone = new TimeSensitiveMemoryChunk(ACCUMULATION_CHUNK_ID);
        mNormalMemoryZone = new MemoryChunk(NORMAL_CHUNK_ID);

        TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 即将进行异步加载, path=%s", mFileName, path));
        // The constructor returns at once; until this task finishes, the getters hand out the
        // memory zones.
        mHostFuture = executor.submit(() -> {
            long availableSize = FileUtils.getUsableSpace(path, context);
            // Exactly 30MB passes, because the comparison is strict.
            if (availableSize < MIN_ALLOWED_STORAGE_SPACE) {
                TrackerLogger.i(String.format("TrackerDataStorage: 检测到可用存储空间 %sMB <= %sMB, " +
                                "将使用内存存储埋点数据, originFileName=%s, path=%s",
                        availableSize / 1024 / 1024, MIN_ALLOWED_STORAGE_SPACE / 1024 / 1024,
                        mFileName, path));
                return null;
            }
            MMKV mmkv = loadMMKVSafely(mFileName, path);
            if (mmkv != null) {
                applyStorageZone(mmkv);
            } else {
                TrackerLogger.i(String.format("TrackerDataStorage: MMKV加载失败, 将使用内存存储埋点数据, originFileName=%s", mFileName));
            }
            return mmkv;
        });
    }

    private MMKV loadMMKVSafely(String fileName, String path) {
        try {
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载中, path=%s", fileName, path));
            // Opened in multi-process mode with a null crypt key under the per-process path built
            // by create.
            MMKV mmkv = MMKV.mmkvWithID(fileName, MMKV.MULTI_PROCESS_MODE, null, path);
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载完成, actualSize=%s, fileSize=%s, mmkvID=%s",
                    fileName, mmkv.actualSize(), mmkv.totalSize(), mmkv.mmapID()));
            return mmkv;
        } catch (Throwable throwable) {
            TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, 加载失败, path=%s, throwable=%s", fileName, path, throwable));
            return null;
        }
    }

    private void applyStorageZone(MMKV mmkv) {
        // Unlocked fast path; the check is repeated under the lock, so the zones are built at most
        // once.
        if (mAccumulationStorageZone != null && mNormalStorageZone != null) {
            return;
        }
        synchronized (TrackerDataStorage.this) {
            if (mAccumulationStorageZone == null || mNormalStorageZone == null) {
                TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, mmapID=%s 正在配置外存存储区", mFileName, mmkv.mmapID()));
                // The accumulation zone is built and merged before the normal zone, and the
                // getters block on the same lock until both are set.
                mAccumulationStorageZone = new TimeSensitiveStorageChunk(mmkv, ACCUMULATION_CHUNK_ID);
                // This merge happens only here, so a memory-zone reference that a caller obtained
                // before the switch is not merged again.
                mAccumulationStorageZone.mergeChuck(mAccumulationMemoryZone);
                mNormalStorageZone = new StorageChunk(mmkv, NORMAL_CHUNK_ID);
                mNormalStorageZone.mergeChuck(mNormalMemoryZone);
                TrackerLogger.i(String.format("TrackerDataStorage: 埋点存储文件%s, mmapID=%s 已切换到外存存储区", mFileName, mmkv.mmapID()));
            }
        }
    }

    private MMKV getMMKV() {
        // Never blocks on loading; before the task is done this returns null, and callers treat
        // that as no file.
        if (mHostFuture == null || !mHostFuture.isDone()) {
            return null;
        }
        try {
            // The future is already done at this point, so the 20ms timeout is a bound, not a wait
            // for the load.
            return mHostFuture.get(20, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            TrackerLogger.i("TrackerDataStorage: " + "getMMKV failed, e=" + e);
        } catch (TimeoutException e) {
            TrackerLogger.i("TrackerDataStorage: " + "getMMKV timeout, mmkv未完成加载, e=" + e);
        }
        return null;
    }

    /**
     * 注意,这里返回的是KVChunk类,不是直接将MMKV对象暴露出去
     *
     * @return 返回一个可存储的空间
     */
    public synchronized KVChunk getAccumulationZone() {
        // Returns the MMKV-backed zone once applyStorageZone has run, otherwise the in-memory one;
        // callers only get the KVChunk view.
        if (mAccumulationStorageZone != null) {
            return mAccumulationStorageZone;
        } else {
            return mAccumulationMemoryZone;
        }
    }

    /**
     * 返回一个可存储的空间
     *
     * @return 注意,这里返回的是KVChunk类,不是直接将MMKV对象暴露出去
     */
    public synchronized KVChunk getNormalStorageZone() {
        if (mNormalStorageZone != null) {
            return mNormalStorageZone;
        } else {
            return mNormalMemoryZone;
        }
    }

    public void trim() {
        MMKV mmkv = getMMKV();
        if (mmkv == null) {
            return;
        }
        mmkv.trim();
    }

    public String getActualFileName() {
        MMKV mmkv = getMMKV();
        if (mmkv == null) {
            // Empty while loading and in memory-only mode; "memory store" only covers an MMKV
            // object without an mmapID.
            return "";
        }
        String mmapID = mmkv.mmapID();
        if (mmapID == null) {
            return "memory store";
        }
        return mmapID;
    }

    /**
     * 获取所有存储空间所有数据的记录量(正在存储的加上存到外存的)
     *
     * @return 所有数据的记录量(正在存储的加上存到外存的)
     */
    public synchronized long getCurrentCount() {
        // Memory zones are still counted after the switch, so entries left in them add to the
        // chunk counts.
        return getCurrentStorageCount() + getMemoryCount();
    }

    /**
     * 获取所有存储空间所有数据的记录量
     *
     * @return MMKV实际记录量加上内存中的记录量
     */
    public synchronized long getActualCount() {
        // Unlike getCurrentCount, this counts every key in the MMKV file rather than summing the
        // two chunks.
        return getActualStorageCount() + getMemoryCount();
    }

    /**
     * 获取存储空间已经存储的键值空间实际占用大小
     *
     * @return 存储空间已经存储的键值空间实际占用大小
     */
    public synchronized long getActualFileSize() {
        MMKV mmkv = getMMKV();
        if (mmkv == null) {
            return 0;
        }
        return mmkv.actualSize();
    }

    /**
     * 获取存储空间所申请的文件大小
     *
     * @return 获取存储空间所申请的文件大小
     */
    public synchronized long getTotalFileSize() {
        MMKV mmkv = getMMKV();
        if (mmkv == null) {
            return 0;
        }
        return mmkv.totalSize();
    }

    /**
     * 返回当前的正在存储的记录量
     *
     * @return 当前的正在存储的记录量
     */
    public synchronized long getCurrentStorageCount() {
        // Stays 0 before the switch, because both storage zones are still null then.
        long count = 0;
        if (mNormalStorageZone != null) {
            count += mNormalStorageZone.count();
        }
        if (mAccumulationStorageZone != null) {
            count += mAccumulationStorageZone.count();
        }
        return count;
    }

    public synchronized long getActualStorageCount() {
        MMKV mmkv = getMMKV();
        if (mmkv == null) {
            return 0;
        }
        return mmkv.count();
    }

    public synchronized long getMemoryCount() {
        // Casting one operand to long makes the addition happen in long.
        return (long) mAccumulationMemoryZone.count() + mNormalMemoryZone.count();
    }

}
