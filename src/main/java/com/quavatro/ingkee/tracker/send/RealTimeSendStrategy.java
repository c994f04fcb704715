/*
 * Sends tracking records immediately, with the non-real-time strategy as fallback. When sending is
 * disabled, the records go straight to the fallback with the caller's callback. When enabled, a
 * task on the executor first copies the records into a fresh empty chunk of the priority's storage
 * zone, then sends them through the base class. On success the chunk is cleared; on failure the
 * chunk, or the array when no chunk exists, is handed to the fallback. Only the TrackerData array
 * overload is supported.
 */
package com.quavatro.ingkee.tracker.send;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.send.base.SendCallback;
import com.quavatro.ingkee.tracker.send.base.SendStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 作用:
 * 1.实时埋点是非实时埋点的分支/补充
 * 2.实时埋点会通过非实时埋点兜底, 并非实时埋点的兜底
 */
public class RealTimeSendStrategy extends SendStrategy {

    private final ScheduledExecutorService mScheduledExecutorService;
    /**
     * Fallback target, which must not be null because both the disabled path and every failed send
     * call it.
     */
    final UnrealTimeSendStrategy mUnrealTimeSendStrategy;

    public RealTimeSendStrategy(UnrealTimeSendStrategy unrealTimeSendStrategy, ScheduledExecutorService scheduledExecutorService) {
        mUnrealTimeSendStrategy = unrealTimeSendStrategy;
        mScheduledExecutorService = scheduledExecutorService;
    }

    @Override
    protected void send(List<String> trackerDataList, TrackerPriority trackerPriority, SendCallback sendCallback) {
        // Both the list and chunk overloads always throw, so this strategy only accepts arrays of
        // TrackerData.
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    @Override
    protected void send(KVChunk chunk, TrackerPriority priority, SendCallback sendCallback) {
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    @Override
    public void send(TrackerData[] trackerDataList, TrackerPriority trackerPriority, SendCallback sendCallback) {
        if (!isEnable()) {
            TrackerLogger.v("RealTimeSendStrategy: 埋点开关未打开, 实时埋点转非实时埋点");
            mUnrealTimeSendStrategy.send(trackerDataList, trackerPriority, sendCallback);
            return;
        }

        /*
         * 实时埋点数据先隔离存储, 发送失败时转由非实时埋点发送
         * */
        mScheduledExecutorService.submit(() -> {
            // The chunk is created and filled inside the task, so the caller's thread does no
            // storage work. It is null when no persistence strategy is configured.
            final KVChunk kvChunk = newRunTimeIsolateStorageChunk(trackerPriority);
            if (kvChunk != null) {
                kvChunk.add(trackerDataList);
            }

            super.send(trackerDataList, trackerPriority, new SendCallback() {
                @Override
                public void onFailure(String errMsg) {
                    // The caller hears of the failure first, then the retry below reroutes the
                    // records.
                    if (sendCallback != null) {
                        sendCallback.onFailure(String.format("实时埋点发送失败: msg=%s", errMsg));
                    }

                    String msg = String.format("实时埋点发送失败, 将转为非实时埋点, priority=%s, count=%s", trackerPriority.name(), trackerDataList.length);
                    // This resolves to the anonymous callback's own onRetry, not the caller's, so
                    // every failure leads to the fallback send.
                    onRetry(msg);
                    TrackerLogger.v(String.format("RealTimeSendStrategy:  %s", msg));
                }

                @Override
                public void onRetry(String msg) {
                    // The retry is passed on through dispatchRetryEvent with the caller's
                    // callback. The fallback send gets a null callback, so the caller receives no
                    // report of how the fallback ends.
                    RealTimeSendStrategy.this.dispatchRetryEvent(msg, sendCallback);
                    if (kvChunk != null) {
                        mUnrealTimeSendStrategy.send(kvChunk, trackerPriority, null);
                    } else {
                        mUnrealTimeSendStrategy.send(trackerDataList, trackerPriority, null);
                    }
                }

                @Override
                public void onSuccess() {
                    // Clearing the isolated chunk on success drops the stored copy of records that
                    // have been delivered.
                    if (kvChunk != null) {
                        kvChunk.clearAll();
                    }

                    if (sendCallback != null) {
                        sendCallback.onSuccess();
                    }

                    String msg = String.format("实时埋点发送成功, priority=%s, count=%s", trackerPriority.name(), trackerDataList.length);
                    TrackerLogger.v(String.format("RealTimeSendStrategy:  %s", msg));
                }
            });
        });
    }

    /**
     * Returns null only when Trackers has no persistence strategy; otherwise it asks the zone
     * chosen for the priority for a new empty chunk.
     */
    private KVChunk newRunTimeIsolateStorageChunk(TrackerPriority trackerPriority) {
        KVChunk kvChunk = null;

        TrackerDataPersistenceStrategy trackerDataPersistenceStrategy = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        if (trackerDataPersistenceStrategy != null) {
            kvChunk = trackerDataPersistenceStrategy.decideStorageZone(trackerPriority).subEmptyChunk();
        }

        return kvChunk;
    }
}
