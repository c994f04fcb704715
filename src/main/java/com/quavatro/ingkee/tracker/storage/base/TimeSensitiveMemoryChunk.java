/*
 * Holds tracker events in memory: values sit in the inherited mSource map, and mSnowFlakeIDKeys
 * orders their keys by the creation time encoded in each snowflake ID. The public constructor
 * sorts the keys already present, and add appends a freshly generated key. mergeChuck copies
 * another chunk's values in, clears that chunk and re-sorts. subIsolatedChunk moves an index range
 * of keys and values into a new chunk. Methods that touch the list are synchronized on the
 * instance.
 */
package com.quavatro.ingkee.tracker.storage.base;

import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.utils.SnowFlakeID;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TimeSensitiveMemoryChunk extends MemoryChunk{

    protected List<String> mSnowFlakeIDKeys;

    public TimeSensitiveMemoryChunk(String chunkID) {
        super(chunkID);
        // Built from the keys already in mSource once the parent constructor has run.
        mSnowFlakeIDKeys = new LinkedList<>(mSource.keySet());

        sortKeysByTime(mSnowFlakeIDKeys);
    }

    protected TimeSensitiveMemoryChunk(Map<String, String> source, String chunkID, MemoryChunk rootParent, List<String> keys) {
        super(source, chunkID, rootParent);

        // The passed list is used as given and is not re-sorted.
        mSnowFlakeIDKeys = keys;
    }

    /**
     * chuck进来后, 参数product会被clear
     */
    @Override
    public synchronized void mergeChuck(KVChunk product) {
        List<String> keys = product.getAllKeys();
        String value;

        // Each non-null key with a value is added. The whole list is sorted after the loop, so
        // merged keys interleave with existing ones by time.
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            value = product.getJsonValue(key);
            if (value == null) {
                continue;
            }
            mSource.put(key, value);
            mSnowFlakeIDKeys.add(key);
        }
        // The product is cleared only after all of its values have been copied here.
        product.clearAll();
        sortKeysByTime(mSnowFlakeIDKeys);
    }

    @Override
    public synchronized MemoryChunk subIsolatedChunk(int fromIndex, int toIndex) {
        // Rejects a negative start, a reversed range, or an end index beyond both the map size and
        // the list size, by throwing rather than logging.
        if (fromIndex < 0 ||
                (toIndex >= mSource.size() && toIndex >= mSnowFlakeIDKeys.size()) ||
                fromIndex > toIndex) {
            throw new IllegalArgumentException(String.format(
                    "index 范围错误, length=%s, fromIndex=%s, toIndex=%s",
                    mSource.size(), fromIndex, toIndex));
        }

        Map<String, String> source = new HashMap<>();
        List<String> keys = new LinkedList<>();

        int i = toIndex;
        // Walking down from toIndex keeps lower indices stable, so the new chunk holds the keys in
        // reverse of their order here.
        for (; i >= fromIndex; i--) {
            String key = mSnowFlakeIDKeys.remove(i);
            String value = mSource.remove(key);

            keys.add(key);
            source.put(key, value);
        }

        // A chunk split from a split chunk still points at the original root.
        MemoryChunk topParent = (mRootParent instanceof MemoryChunk) ? (MemoryChunk) mRootParent : this;
        return new TimeSensitiveMemoryChunk(source, mChunkID, topParent, keys);
    }

    @Override
    public synchronized void add(TrackerData[] trackerDatas) {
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
        // The key is appended without re-sorting, and the method returns true because a map put
        // reports no failure.
        String key = mSnowFlakeIDGenerator.generateSnowFlakeID();
        mSource.put(key, jsonTrackerData);
        mSnowFlakeIDKeys.add(key);
        return true;
    }

    @Override
    public synchronized void clearAll() {
        super.clearAll();
        // Resets the key list after the inherited clear has dealt with the values.
        mSnowFlakeIDKeys = new ArrayList<>();
    }

    private synchronized void sortKeysByTime(List<String> keys) {
        // Ascending by parsed creation time, so index 0 holds the oldest entry. Collections.sort
        // is stable, so keys with equal times keep their relative order.
        Collections.sort(keys, (left, right) -> {
            long left_createTime = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(left);
            long right_createTime = SnowFlakeID.SnowFlakeIDParser.parseTimeMillis(right);

            return Long.compare(left_createTime, right_createTime);
        });
    }


}
