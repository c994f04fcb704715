/*
 * Keeps tracker events as JSON strings in a HashMap keyed by generated snowflake IDs, and lets
 * callers split off, merge and clear batches of them. Events enter through add, which makes a
 * fresh key for each value. subIsolatedChunk moves a range of entries into a new chunk linked to
 * the topmost root chunk, and mergeChuck copies another chunk's entries in, then clears that
 * chunk. Most public methods synchronize on the chunk itself.
 */
package com.quavatro.ingkee.tracker.storage.base;

import android.text.TextUtils;

import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.SnowFlakeID;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryChunk extends KVChunk {

    /**
     * Holds event JSON keyed by snowflake ID; clearAll swaps in a new map instead of emptying this
     * one.
     */
    protected Map<String, String> mSource;

    public MemoryChunk(String chunkID) {
        super(chunkID, null);
        mSource = new HashMap<>();
    }

    protected MemoryChunk(Map<String, String> source, String chunkID, MemoryChunk rootParent) {
        super(chunkID, rootParent);
        // The incoming map is filtered, so only entries that pass filterSource for this chunkID
        // survive.
        mSource = filterSource(chunkID, source);
    }

    /**
     * Keeps an entry only if its key is a non-empty valid snowflake ID whose parsed biz prefix
     * equals chunkID and its value is non-null; an empty source is returned as the same instance,
     * otherwise a new map is built.
     */
    private Map<String, String> filterSource(String chunkID, Map<String, String> source) {
        if (source.isEmpty()) {
            return source;
        }

        Map<String, String> res = new HashMap<>();
        Set<String> sourceKeys = source.keySet();

        for (String key : sourceKeys) {
            if (TextUtils.isEmpty(key) || !SnowFlakeID.SnowFlakeIDParser.isValidID(key)) {
                continue;
            }
            String realChunkID = SnowFlakeID.SnowFlakeIDParser.parseBizPrefix(key);
            if (!chunkID.equals(realChunkID)) {
                continue;
            }
            String value = source.get(key);
            if (value == null) {
                continue;
            }
            res.put(key, value);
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
    public synchronized MemoryChunk subIsolatedChunk(int fromIndex, int toIndex) {
        // Indexes are inclusive and counted in HashMap iteration order, not insertion order; with
        // 5 entries, fromIndex=1 and toIndex=3 move the 2nd to 4th keys and leave 2 behind.
        if (fromIndex < 0 || toIndex >= mSource.size() || fromIndex > toIndex) {
            throw new IllegalArgumentException(String.format(
                    "index 范围错误, length=%s, fromIndex=%s, toIndex=%s",
                    mSource.size(), fromIndex, toIndex));
        }

        Map<String, String> source = new HashMap<>();

        int i = 0;
        Iterator<String> iterator = mSource.keySet().iterator();
        while (iterator.hasNext() && i <= toIndex) {
            String key = iterator.next();
            // Null keys are removed without advancing i, so they do not use up an index.
            if (key == null) {
                iterator.remove();
                continue;
            }
            if (i < fromIndex) {
                i++;
                continue;
            }
            String value = mSource.get(key);
            // An entry with an empty value is still removed from this chunk but is not copied, so
            // it is dropped.
            if (!TextUtils.isEmpty(value)) {
                source.put(key, value);
            }
            iterator.remove();
            i++;
        }

        // Reuses an existing MemoryChunk root, so every split chunk points at the same topmost
        // chunk instead of forming a chain.
        MemoryChunk topParent = (mRootParent instanceof MemoryChunk) ? (MemoryChunk) mRootParent : this;
        // The constructor filters again by key prefix, so moved entries whose prefix differs from
        // mChunkID end up in neither chunk.
        return new MemoryChunk(source, mChunkID, topParent);
    }

    /**
     * 隔离出空数据的KVChunk
     *
     * @return KVChunk
     */
    @Override
    public MemoryChunk subEmptyChunk() {
        MemoryChunk topParent = (mRootParent instanceof MemoryChunk) ? (MemoryChunk) mRootParent : this;

        return new MemoryChunk(new HashMap<>(), mChunkID, topParent);
    }

    /**
     * chuck进来后, 参数product会被clear
     */
    @Override
    public synchronized void mergeChuck(KVChunk product) {
        // Keys already present here are overwritten by the product's values; null keys and null
        // values are skipped.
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
            mSource.put(key, value);
        }
        // Clearing runs only after every entry has been copied.
        product.clearAll();
    }

    /**
     * @return KV总数
     */
    @Override
    public synchronized int count() {
        return mSource.size();
    }

    /**
     * 仅清空自身KV, 不影响依赖于自身的子/父KVChunk
     */
    @Override
    public synchronized void clearAll() {
        mSource = new HashMap<>();
    }

    @Override
    public synchronized ArrayList<String> getAllValues() {
        Collection<String> jsonValues = mSource.values();

        // Returns a copy, so later changes to the chunk do not show up in the list.
        return new ArrayList<>(jsonValues);
    }

    @Override
    List<String> getAllKeys() {
        Set<String> keys = mSource.keySet();
        return new ArrayList<>(keys);
    }

    @Override
    public synchronized void add(TrackerData[] trackerDatas) {
        // Null elements are skipped; each remaining event gets its own key through add(String).
        for (TrackerData trackerData : trackerDatas) {
            if (trackerData == null) {
                continue;
            }
            String jsonValue = trackerData.toJson();
            if (!add(jsonValue)) {
                TrackerLogger.w("因存储失败导致一个埋点可能出现丢失: content=" + jsonValue);
            }
        }
    }

    @Override
    boolean add(TrackerData data) {
        return add(data.toJson());
    }

    @Override
    synchronized boolean add(String jsonTrackerData) {
        // Each call generates a new ID, so adding the same JSON twice stores two entries.
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();
        mSource.put(key, jsonTrackerData);
        return true;
    }

    @Override
    TrackerData getValue(String key) {
        String jsonValue = getJsonValue(key);
        return TrackerData.fromJson(jsonValue);
    }

    @Override
    String getJsonValue(String key) {
        return mSource.get(key);
    }

}
