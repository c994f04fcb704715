/*
 * Backs a KVChunk with an MMKV file: values live in MMKV, and mSnowFlakeIDKeys lists the keys this
 * chunk owns. A root chunk scans the file when built and keeps only valid snowflake keys whose
 * business prefix equals its chunk ID, so several chunks can share one file. Splitting moves keys
 * out of this list into a new chunk over the same file; the values stay in place until that
 * chunk's clearAll deletes them. Merging from the same file moves keys only; from another file it
 * copies the values in and clears the source. Methods touching the list are synchronized on the
 * instance, which is also the object getLock returns.
 */
package com.quavatro.ingkee.tracker.storage.base;

import android.text.TextUtils;

import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.SnowFlakeID;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StorageChunk extends KVChunk {


    /**
     * 实物, 其实就是mmkv的实例
     */
    protected final MMKV mHost;
    /**
     * Added keys are appended; keys found at startup keep the order in which MMKV's allKeys
     * returned them.
     */
    protected List<String> mSnowFlakeIDKeys;

    public StorageChunk(MMKV host, String chunkID) {
        super(chunkID, null);
        mHost = host;
        // Only this constructor scans the file; split-off chunks receive their key list
        // ready-made.
        mSnowFlakeIDKeys = collectKeys();
    }


    protected StorageChunk(MMKV host, String chunkID, List<String> keys, StorageChunk rootParent) {
        super(chunkID, rootParent);
        mHost = host;
        mSnowFlakeIDKeys = keys;
    }


    private LinkedList<String> collectKeys() {
        LinkedList<String> res = new LinkedList<>();

        String[] keys = mHost.allKeys();
        if (keys == null) {
            return res;
        }
        for (String key : keys) {
            // Empty or malformed keys, and keys carrying another chunk ID, are ignored, so this
            // chunk never counts, exports or deletes them.
            if (TextUtils.isEmpty(key) || !SnowFlakeID.SnowFlakeIDParser.isValidID(key)) {
                continue;
            }

            String realBizPrefix = SnowFlakeID.SnowFlakeIDParser.parseBizPrefix(key);
            if (mChunkID.equals(realBizPrefix)) {
                res.add(key);
            }
        }
        return res;
    }

    /**
     * 隔离出一部分KV, 之后原始的KVChunk实例, 将不拥有这部分数据
     *
     * @param fromIndex inclusive of fromIndex
     * @param toIndex   inclusive of toIndex
     * @return KVChunk
     */
    @Override
    public synchronized StorageChunk subIsolatedChunk(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex >= mSnowFlakeIDKeys.size() || fromIndex > toIndex) {
            TrackerLogger.e(String.format(
                    "StorageChunk: index 范围错误, length=%s, fromIndex=%s, toIndex=%s",
                    mSnowFlakeIDKeys.size(), fromIndex, toIndex));
        }

        LinkedList<String> keys = new LinkedList<>();
        int i = toIndex;
        // Removing from toIndex downward keeps lower indices valid as the list shrinks, so the new
        // chunk receives its keys in reverse order.
        for (; i >= fromIndex; --i) {
            String key = mSnowFlakeIDKeys.remove(i);
            if (key != null) {
                keys.add(key);
            }
        }

        // A chunk split from a split chunk still points at the original root.
        StorageChunk topParent = (mRootParent instanceof StorageChunk) ? (StorageChunk) mRootParent : this;
        return new StorageChunk(mHost, mChunkID, keys, topParent);
    }

    /**
     * 隔离出空数据的KVChunk
     *
     * @return KVChunk
     */
    @Override
    public StorageChunk subEmptyChunk() {
        StorageChunk topParent = (mRootParent instanceof StorageChunk) ? (StorageChunk) mRootParent : this;
        return new StorageChunk(mHost, mChunkID, new LinkedList<>(), topParent);
    }

    /**
     * chuck进来后, 参数product会被clear
     * 两者为同一个MMKV文件时, 只需转移key
     */
    @Override
    public synchronized void mergeChuck(KVChunk product) {
        // Snapshot of the current keys, used so a key already listed is not appended twice.
        Set<String> all = new HashSet<>(mSnowFlakeIDKeys);

        /**
         * 必要的锁, 因为product可能是StorageChunk
         */
        synchronized (product.getLock()) {
            // MMKV之间的合并, 应该走优化: host的文件名相同时
            if (product instanceof StorageChunk) {
                StorageChunk productHost = (StorageChunk) product;
                String productHostLocation = productHost.getActualFileName();
                String hostLocation = getActualFileName();

                // mmkvStorageChunk[id] and mmkvStorageChunk source host is same, just need merge host[id]
                if (productHostLocation.equals(hostLocation)) {

                    for (String key : productHost.mSnowFlakeIDKeys) {
                        if (key == null) {
                            continue;
                        }
                        if (!all.contains(key)) {
                            mSnowFlakeIDKeys.add(key);
                        }
                    }
                    productHost.mSnowFlakeIDKeys = new LinkedList<>();

                    // product所代表的key都做完了, 即可return
                    return;
                }
            }

            // Different file: each value is copied into this file under its original key, then
            // product.clearAll removes it from the source.
            List<String> keys = product.getAllKeys();
            String value;

            for (String key : keys) {
                if (key == null) {
                    continue;
                }
                value = product.getJsonValue(key);
                if (value == null) {
                    continue;
                }
                mHost.putString(key, value);
                if (!all.contains(key)) {
                    mSnowFlakeIDKeys.add(key);
                }
            }
            product.clearAll();
        }
    }

    /**
     * @return KV总数
     */
    @Override
    public synchronized int count() {
        return mSnowFlakeIDKeys.size();
    }

    /**
     * 仅清空自身KV, 不影响依赖于自身的子/父KVChunk
     */
    @Override
    public synchronized void clearAll() {
        String[] ids = new String[mSnowFlakeIDKeys.size()];
        mSnowFlakeIDKeys.toArray(ids);
        // Deletes exactly this chunk's keys from the file. Keys held by other chunks over the same
        // file, including detached sub-chunks, are untouched.
        mHost.removeValuesForKeys(ids);
        mSnowFlakeIDKeys = new LinkedList<>();
    }

    @Override
    public synchronized ArrayList<String> getAllValues() {
        ArrayList<String> res = new ArrayList<>();
        String value;
        for (String key : mSnowFlakeIDKeys) {
            if (key == null) {
                continue;
            }
            // Keys whose value is missing from the file are skipped, so the result can be shorter
            // than count().
            value = mHost.decodeString(key, null);
            if (value == null) {
                continue;
            }
            res.add(value);
        }
        return res;
    }

    @Override
    public synchronized boolean add(String jsonTrackerData) {
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();

        // The key is recorded only after MMKV accepts the write, so a failed encode adds nothing
        // to the list and returns false.
        if (mHost.encode(key, jsonTrackerData)) {
            mSnowFlakeIDKeys.add(key);
            return true;
        }
        return false;
    }

    @Override
    public synchronized void add(TrackerData[] trackerDatas) {
        for (TrackerData trackerData : trackerDatas) {
            if (trackerData == null) {
                continue;
            }
            String jsonValue = trackerData.toJson();
            if (!add(jsonValue)) {
                // Failures are logged one event at a time, and the loop goes on with the rest.
                TrackerLogger.w("因存储失败导致一个埋点可能出现丢失: content=" + jsonValue);
            }
        }
    }

    @Override
    public synchronized boolean add(TrackerData data) {
        return add(data.toJson());
    }

    @Override
    synchronized List<String> getAllKeys() {
        // A copy, so callers such as mergeChuck can iterate without holding this chunk's lock.
        return new ArrayList<>(mSnowFlakeIDKeys);
    }

    @Override
    TrackerData getValue(String key) {
        String jsonValue = getJsonValue(key);
        return TrackerData.fromJson(jsonValue);
    }

    @Override
    String getJsonValue(String key) {
        return mHost.getString(key, null);
    }

    String getActualFileName() {
        // MMKV's mmap ID; mergeChuck compares it to detect two chunks over the same file.
        return mHost.mmapID();
    }

}
