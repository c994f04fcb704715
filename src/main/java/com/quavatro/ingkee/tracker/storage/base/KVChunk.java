/*
 * Defines a keyed collection of tracker events that can be counted, appended to, split into
 * detached sub-chunks, merged and cleared. Keys come from a snowflake generator registered under
 * the chunk ID. Chunks produced by splitting remember, in mRootParent, the topmost chunk they
 * descend from. The package-private accessors let one chunk read another chunk's keys and JSON
 * values during a merge.
 */
package com.quavatro.ingkee.tracker.storage.base;

import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.SnowFlakeID;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段的K-V块
 * 为了兼容"截取-导出"的需求, 故包含此KV的上级, 以便代码更简洁
 *
 */
public abstract class KVChunk {
    /**
     * Null for a chunk built directly; split-off chunks point at the topmost ancestor, not at
     * their immediate parent.
     */
    protected final KVChunk mRootParent;
    protected final SnowFlakeID.SnowFlakeIDGenerator mSnowFlakeIDGenerator;
    protected final String mChunkID;

    public KVChunk(String chunkID, KVChunk rootParent) {
        mChunkID = chunkID;
        mRootParent = rootParent;
        mSnowFlakeIDGenerator = SnowFlakeID.SnowFlakeIDGenerator.register(chunkID);
    }

    public KVChunk getRootParent() {
        return mRootParent;
    }
    public String getChunkID() {
        return mChunkID;
    }


    /**
     * 作为锁关键子
     */
    public Object getLock() {
        // Returning the instance itself makes synchronized(getLock()) share a monitor with the
        // subclasses' synchronized methods, so a caller can make count followed by
        // subIsolatedChunk atomic.
        return this;
    }

    public abstract int count();

    public abstract void clearAll();

    public abstract void add(TrackerData[] trackerDatas);

    /**
     * 隔离出一部分KV, 之后原始的KVChunk实例, 将不拥有这部分数据
     * @param fromIndex inclusive of fromIndex
     * @param toIndex inclusive of toIndex
     * @return KVChunk
     */
    public abstract KVChunk subIsolatedChunk(int fromIndex, int toIndex);

    /**
     * 隔离出空数据的KVChunk
     * @return KVChunk
     */
    public abstract KVChunk subEmptyChunk();

    /**
     * chuck进来后, 参数product会被clear
     */
    public abstract void mergeChuck(KVChunk product);

    /**
     * Package-private so that mergeChuck can read a chunk of another subclass directly.
     */
    abstract List<String> getAllKeys();

    abstract boolean add(TrackerData data);

    abstract boolean add(String jsonTrackerData);

    abstract TrackerData getValue(String key);

    abstract String getJsonValue(String key);

    public abstract ArrayList<String> getAllValues();
}
