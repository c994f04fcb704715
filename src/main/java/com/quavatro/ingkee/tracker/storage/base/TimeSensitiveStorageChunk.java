/*
 * Storage chunk backed by an MMKV instance that keeps its snowflake-ID key list in order of the
 * millisecond timestamp parsed from each ID. The list is re-sorted once the parent constructor has
 * run and again after every merge.
 */
package com.quavatro.ingkee.tracker.storage.base;

import com.quavatro.ingkee.tracker.utils.SnowFlakeID;
import com.tencent.mmkv.MMKV;

import java.util.Collections;

/**
 * 对时间敏感的存储区,在导入数据后对key按时间进行排序
 */
public class TimeSensitiveStorageChunk extends StorageChunk {

    /**
     * 构造函数
     * @param mmkv        MMKV实例
     * @param chunkId     id
     */
    public TimeSensitiveStorageChunk(MMKV mmkv, String chunkId) {
        super(mmkv, chunkId);
        // Runs after the parent constructor, so any keys present at that point are already in time
        // order before a caller sees the chunk.
        sortKeysByTime();
    }

    /**
     * 合并Chunk数据
     * @param chunk 需要合并的对象
     */
    @Override
    public synchronized void mergeChuck(KVChunk chunk) {
        super.mergeChuck(chunk);
        sortKeysByTime();
    }

    private synchronized void sortKeysByTime() {
        // Compares only the parsed milliseconds; Collections.sort is stable, so IDs from the same
        // millisecond keep their existing relative order.
        Collections.sort(mSnowFlakeIDKeys,
                (id1, id2) -> Long.compare(SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(id1),
                        SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(id2)));
    }
}
