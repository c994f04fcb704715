/*
 * Batches tracker data per priority instead of sending it at once, then uploads each priority's
 * batch on a fixed schedule. The send overloads only file incoming data into the storage zone that
 * the persistence strategy picks for the priority. The first call to either one starts three
 * periodic tasks on the shared scheduler. Each task isolates the newest chunks for its priority,
 * joins their values and uploads them through the base class. It clears those chunks on success
 * and merges them back into the accumulation zone on failure, while a direct gzip-list send is
 * refused.
 */
package com.quavatro.ingkee.tracker.send;

import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.send.base.SendCallback;
import com.quavatro.ingkee.tracker.send.base.SendStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.storage.base.StorageChunk;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnrealTimeSendStrategy extends SendStrategy {
    public static final int DEFAULT_SEND_INTERVAL = 20; // 非实时协议默认打包发送间隔(秒), 20秒发一次
    public static final int DEFAULT_THRESHOLD_CUMULATED_PARTITION = 200;
    public static final int DEFAULT_MAX_SEND_NUMBER_OF_CUMULATED_PARTITION = 200;

    /**
     * Offset in seconds between the first runs of the three priority tasks, so the tasks start
     * staggered rather than all at once.
     */
    private static final int FIRST_DELAY_DIFF_STEP = 5;
    /**
     * Guards scheduling so the periodic tasks are created once, on the first send, whichever
     * thread gets there first.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    protected final ScheduledExecutorService mScheduledExecutorService;

    public UnrealTimeSendStrategy(ScheduledExecutorService scheduledExecutorService) {
        mScheduledExecutorService = scheduledExecutorService;
    }

    private void lazyInitIfNeed() {
        // compareAndSet lets exactly one caller win even when several sends race; the others skip
        // init entirely.
        if (initialized.compareAndSet(false, true)) {
            doInit();
        }
    }

    /**
     * Subclasses may override this to add setup, but without delayThenScheduleSend none of the
     * periodic uploads would start.
     */
    protected void doInit() {
        delayThenScheduleSend();
    }

    @Override
    public void send(final TrackerData[] trackerDatas, final TrackerPriority priority,
                     final SendCallback globalCallback) {
        lazyInitIfNeed();
        final TrackerDataPersistenceStrategy dataStrategy = Trackers.getInstance()
                .getTrackerDataPersistenceStrategy();
        if (dataStrategy == null) {
            TrackerLogger.e("UnrealTimeSendStrategy: iktracker未初始化, 无法发送非实时埋点");
            return;
        }
        // The zone is resolved on the caller's thread, while the add itself runs later on the
        // executor; the callback argument is not used here.
        final KVChunk accumulationZone = dataStrategy.decideStorageZone(priority);
        mScheduledExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                accumulationZone.add(trackerDatas);
                TrackerLogger.v("UnrealTimeSendStrategy: 新增非实时埋点, count=" + trackerDatas.length);
            }
        });
    }

    @Override
    protected void send(KVChunk kvChunk, TrackerPriority priority, SendCallback globalCallback) {
        lazyInitIfNeed();
        TrackerDataPersistenceStrategy dataStrategy = Trackers.getInstance()
                .getTrackerDataPersistenceStrategy();
        if (dataStrategy == null) {
            TrackerLogger.e("UnrealTimeSendStrategy: iktracker未初始化, 无法发送非实时埋点");
            return;
        }
        // Unlike the array overload, this merge runs synchronously on the caller's thread rather
        // than on the executor.
        dataStrategy.decideStorageZone(priority).mergeChuck(kvChunk);
        TrackerLogger.v("UnrealTimeSendStrategy: 新增非实时埋点, count=" + kvChunk.count());
    }

    @Override
    protected void send(List<String> trackerDataInGzip,
                        TrackerPriority priority, SendCallback callback) {
        // Always throws; the class's own uploads reach the base implementation of this overload
        // through the super call in reallySend instead.
        throw new UnsupportedOperationException("暂不支持该方法");
    }

    /**
     * 开始周期性从本地读取埋点数据上报服务端<p>
     */
    private void delayThenScheduleSend() {
        // Example: an interval of 20 starts Core at 20 s, Important at 25 s and Normal at 30 s,
        // each then repeating every 20 s.
        long delay = getScheduleInterval();
        delayThenScheduleSend(delay, delay, TrackerPriority.Core);
        delayThenScheduleSend(delay + FIRST_DELAY_DIFF_STEP, delay, TrackerPriority.Important);
        delayThenScheduleSend(delay + FIRST_DELAY_DIFF_STEP * 2, delay, TrackerPriority.Normal);
        TrackerLogger.i("UnrealTimeSendStrategy: unreal time send schedule started.");
    }

    private void delayThenScheduleSend(long firstDelay, long interval,
                                       final TrackerPriority priority) {
        // Fixed rate in seconds, on the same executor that the array send uses for its adds.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendUnrealTrackData(priority);
            }
        }, firstDelay, interval, TimeUnit.SECONDS);
    }

    /**
     * Runs on each scheduled tick for one priority; when the library is not ready or sending is
     * disabled it only logs and returns, leaving stored data untouched for a later tick.
     */
    protected void sendUnrealTrackData(final TrackerPriority priority) {
        final TrackerDataPersistenceStrategy dataStrategy = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        if (dataStrategy == null) {
            TrackerLogger.w(
                    "UnrealTimeSendStrategy: 埋点库未初始化，无法发送非实时埋点 priority=" + priority);
            return;
        }
        if (!isEnable()) {
            TrackerLogger.d(
                    "UnrealTimeSendStrategy: 埋点开关未打开, 暂不发送非实时埋点 priority=" + priority);
            return;
        }

        // The chunks are kept so the callback can clear or restore exactly what this upload
        // carried; null entries are skipped here and in both callback branches.
        final KVChunk[] toBeSentKVChunks = dataStrategy.isolateNewestTrackerData(priority);
        final ArrayList<String> unrealTimeTrackDataList = new ArrayList<String>();
        for (KVChunk toBeSentKV : toBeSentKVChunks) {
            if (toBeSentKV != null) {
                unrealTimeTrackDataList.addAll(toBeSentKV.getAllValues());
            }
        }
        // With nothing to send no request is made, and the isolated chunks are neither cleared nor
        // merged back.
        if (unrealTimeTrackDataList.size() <= 0) {
            TrackerLogger.v(String.format("UnrealTimeSendStrategy: 暂无待发送的priority=%s的非实时埋点，本次不发送",
                    priority.name()));
            return;
        }
        TrackerLogger.v(String.format("UnrealTimeSendStrategy: 正在发送非实时埋点: priority=%s", priority.name()));
        // The base class notifies the global callbacks first and then this callback with the
        // outcome.
        reallySend(unrealTimeTrackDataList, priority, new SendCallback() {
            @Override
            public void onFailure(String msg) {
                // 发送失败: 将本次的chunk合并回累积待发区
                for (KVChunk toBeSentKVChunk : toBeSentKVChunks) {
                    if (toBeSentKVChunk != null) {
                        // Failed data is merged back into the priority's accumulation zone rather
                        // than dropped.
                        dataStrategy.decideStorage(priority).getAccumulationZone().mergeChuck(toBeSentKVChunk);
                    }
                }
                String logMsg = String.format("非实时埋点发送失败, errorMsg=%s，稍后即将重试", msg);
                // onRetry dispatches with no per-call callbacks, so only the global callbacks hear
                // the retry.
                onRetry(logMsg);
                TrackerLogger.d(String.format("UnrealTimeSendStrategy: %s, priority=%s, count=%s",
                        logMsg, priority.name(), unrealTimeTrackDataList.size()));

            }

            @Override
            public void onRetry(String msg) {
                dispatchRetryEvent(msg);
            }

            @Override
            public void onSuccess() {
                // 发送成功, 清空本次已发送内容
                for (KVChunk toBeSentKV : toBeSentKVChunks) {
                    if (toBeSentKV != null) {
                        // Success clears only the chunks isolated for this upload.
                        toBeSentKV.clearAll();
                    }
                }
                TrackerLogger.v(String.format("UnrealTimeSendStrategy: 非实时埋点发送成功, priority=%s, count=%s",
                        priority, unrealTimeTrackDataList.size()));
            }
        });
    }

    /**
     * @return 计划发送的间隔(秒)
     */
    private long getScheduleInterval() {
        // Example: no config gives 20; a configured 0 or -5 also falls back to 20; a configured 60
        // is used as is.
        long unrealInterval = DEFAULT_SEND_INTERVAL;
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config != null) {
            // The config's retry interval doubles as the batch send period for all three
            // priorities.
            unrealInterval = config.getRetryInterval();
        }
        if (unrealInterval <= 0) {
            unrealInterval = DEFAULT_SEND_INTERVAL; // 也有可能配置了<=0的值，这里重新校验
        }
        return unrealInterval;
    }

    /**
     * These go through super because this class overrides the same signatures, and its List
     * overload would throw.
     */
    private void reallySend(TrackerData[] trackerDatas, TrackerPriority priority, SendCallback callback) {
        super.send(trackerDatas, priority, callback);
    }

    private void reallySend(StorageChunk uploadData, TrackerPriority priority, SendCallback callback) {
        super.send(uploadData, priority, callback);
    }

    private void reallySend(List<String> trackerDataInGzip, TrackerPriority priority, SendCallback callback) {
        super.send(trackerDataInGzip, priority, callback);
    }
}
