/*
 * Process-wide, thread-safe pool holding up to 40 TrackerData objects that never hands out null.
 * acquire falls back to a new instance, and release resets each object before offering it back to
 * the pool.
 */
package com.quavatro.ingkee.tracker.data;

import androidx.core.util.Pools;

import com.quavatro.ingkee.tracker.model.TrackerData;

public class TrackerDataPool extends Pools.SynchronizedPool<TrackerData> {

    private static final TrackerDataPool sInstance = new TrackerDataPool(40);

    private TrackerDataPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    public static TrackerDataPool getInstance() {
        return sInstance;
    }

    /**
     * 对象池取数据, 如果没有可用的, 则创建新对象
     *
     * @return 埋点数据对象
     */
    @Override
    public TrackerData acquire() {
        TrackerData trackerData = super.acquire();
        if (trackerData == null) {
            return new TrackerData();
        }
        return trackerData;
    }

    /**
     * 对象池放数据
     *
     * @param trackerData 埋点数据
     * @return 放入是否成功
     */
    @Override
    public boolean release(TrackerData trackerData) {
        boolean succ = false;
        try {
            // Reset comes before pooling so a reused object carries no fields from its previous
            // event. Any exception, including the pool rejecting an object already inside it,
            // leaves succ false.
            trackerData.reset();
            succ = super.release(trackerData);
        } catch (Exception e) {
        }
        return succ;
    }
}
