/*
 * Runs radar detection in repeating rounds on a shared ScheduledExecutorService. init stores the
 * scheduler, applies any configs already refreshed and registers a refresh observer.
 * applyDetectTaskSchedule starts a chain through scheduleDetectTasks when none is active;
 * otherwise it only records the newest configs. Each round waits for the main looper to go idle on
 * API 23+, runs every config's detection one after another, then schedules the next round,
 * switching to the newest configs when the current array's rounds are used up. A generation
 * counter invalidates older chains on a forced refresh, and the auth flag can stop running
 * executors.
 */
package com.wellara.luban.radar.excutor;

import android.os.Build;
import android.os.Looper;

import com.wellara.luban.radar.config.RadarConfigManager;
import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * <FileContext>
 * [FileDescription]
 * 雷达定时器 & 检测管理
 * [FileDescription]
 *
 * <FileContext>
 */
public class RadarDetectManager {
    private static final String TAG = "RadarDetectManager";

    private static final RadarDetectManager sInstance = new RadarDetectManager();
    private ScheduledExecutorService mScheduler;

    /**
     * Latest configs received from a refresh; a chain reads it only after its last round, so
     * non-forced updates take effect then.
     */
    private volatile RadarConfigModel[] mNewestConfigs;
    /**
     * Configs the current chain runs on; together with mCurrentSchedule it decides whether a chain
     * counts as active.
     */
    private volatile RadarConfigModel[] mEfficientConfigs;
    private volatile ScheduledFuture<?> mCurrentSchedule;
    /**
     * Bumped on a forced refresh; each round captures the value, and its completion callback stops
     * the chain if the value has changed.
     */
    private final AtomicInteger mScheduleGeneration = new AtomicInteger();
    private volatile boolean isAuthEnable = true;

    /**
     * Executors with a detection in progress, kept so setAuthEnable(false) can stop them; the
     * copy-on-write set lets that loop iterate while finishing detections remove entries.
     */
    private final CopyOnWriteArraySet<RadarDetectExecutor> mCurrentDetectExecutors = new CopyOnWriteArraySet<>();

    /**
     * 认证开关代表与安全相关的认证开关
     *
     * @param enable
     */
    public void setAuthEnable(boolean enable) {
        this.isAuthEnable = enable;
        // Turning auth on only changes the flag for later tasks; turning it off also stops
        // detections already running, and detectTask skips new ones while the flag is false.
        if (enable) {
            return;
        }
        for (RadarDetectExecutor detectExecutor : mCurrentDetectExecutors) {
            if (detectExecutor == null) {
                continue;
            }
            detectExecutor.stop();
        }
    }

    public static RadarDetectManager getInstance() {
        return sInstance;
    }

    private RadarDetectManager() {
    }

    public void init(ScheduledExecutorService scheduler) {
        // Only the first call takes effect; later calls keep the first scheduler and do not
        // register a second observer.
        if (mScheduler != null) {
            return;
        }
        this.mScheduler = scheduler;
        // Configs refreshed before init arrived with no observer attached, so they are applied
        // here.
        if (RadarConfigManager.getInstance().hasRefreshedConfigs()) {
            RadarConfigModel[] currentConfigs = RadarConfigManager.getInstance().getCurrentRadarConfigs();
            if (currentConfigs != null) {
                applyDetectTaskSchedule(currentConfigs);
            }
        }
        RadarConfigManager.getInstance().setConfigRefreshObserver((forceRefresh, refreshFromNet, newestConfigs) -> {
            // A chain is inactive when none was scheduled or its configs have no enabled entry, so
            // new configs start at once.
            if (!hasActiveSchedule()) {
                // 如果没有执行中的任务则无论如何都应用最新配置
                applyDetectTaskSchedule(newestConfigs);
            } else {
                // 有执行中的任务，则只有强制刷新才立即应用新配置
                if (forceRefresh) {
                    // Uses the same monitor as applyDetectTaskSchedule, since the lambda's this is
                    // the manager. cancel(false) drops a pending round without interrupting one
                    // already running; a round already in detection is stopped by the generation
                    // bump when its callback fires. Clearing mCurrentSchedule makes the apply
                    // below start at once with zero delay.
                    synchronized (this) {
                        mScheduleGeneration.incrementAndGet();
                        ScheduledFuture<?> currentSchedule = mCurrentSchedule;
                        if (currentSchedule != null) {
                            currentSchedule.cancel(false);
                        }
                        mCurrentSchedule = null;
                        applyDetectTaskSchedule(newestConfigs);
                    }
                }
            }
        });
    }

    /**
     * 是否有活跃的定时任务，如果没有返回false，如果有返回是否有enable配置
     *
     * @return 是否为配置0间隔启动
     */
    private boolean hasActiveSchedule() {
        // mCurrentSchedule is cleared only on a forced refresh, so after the first schedule,
        // activity rests on mEfficientConfigs.
        if (mCurrentSchedule == null) {
            return false;
        }
        return hasEnableRadarConfig(mEfficientConfigs);
    }

    private synchronized void applyDetectTaskSchedule(RadarConfigModel[] newestConfigs) {
        // 始终记录最新配置，但是是否立即生效需要判断
        mNewestConfigs = newestConfigs;
        if (!hasActiveSchedule()) {
            IKLog.i(TAG, "apply radar detect task now: " + Arrays.toString(newestConfigs));
            scheduleDetectTasks(newestConfigs);
        } else {
            IKLog.i(TAG, "apply radar detect task on next last config interval: " + Arrays.toString(newestConfigs));
        }
    }

    /**
     * 调度检测任务
     *
     */
    private void scheduleDetectTasks(RadarConfigModel[] configs) {
        scheduleDetectTasks(configs, 0);
    }

    /**
     * 调度检测任务
     */
    private void scheduleDetectTasks(final RadarConfigModel[] configs, final int fromIndexInclude) {
        // fromIndexInclude only counts rounds, and each round still detects the whole array. For
        // example, 3 configs run three rounds, each after the interval, before mNewestConfigs is
        // taken.
        if (configs == null || configs.length <= 0 || configs.length <= fromIndexInclude) {
            return;
        }
        ScheduledExecutorService scheduler = mScheduler;
        if (scheduler == null) {
            return;
        }
        // 在更新调度器前记录是否为从无到有启动任务
        boolean isFireFromEmptySchedule = !hasActiveSchedule();

        // Set before the enabled check, so an all-disabled array makes hasActiveSchedule false and
        // the next apply starts at once; the chain ends here with no round scheduled.
        mEfficientConfigs = configs;

        if (!hasEnableRadarConfig(configs)) {
            IKLog.i(TAG, "detect task close, because config enable == false or config == null");
            return;
        }

        long interval = getIntervalSecond(configs);
        // A chain starting from nothing runs its first round with no delay; later rounds wait the
        // average interval.
        long fixInterval = isFireFromEmptySchedule ? 0 : interval;
        final int generation = mScheduleGeneration.get();

        mCurrentSchedule = scheduler.schedule(() -> detectTasksWhenMainLoopIdle(configs, () -> {
            // An old chain whose generation was passed by a forced refresh stops here instead of
            // scheduling again.
            if (generation != mScheduleGeneration.get()) {
                return null;
            }
            int nextIndex = fromIndexInclude + 1;
            if (configs.length > nextIndex) {
                scheduleDetectTasks(configs, nextIndex);
            } else {
                // After the last round of this array, the chain moves to the configs received
                // last, which may be the same array.
                scheduleDetectTasks(mNewestConfigs);
            }
            return null;
        }), fixInterval, TimeUnit.SECONDS);
    }

    private void detectTasksWhenMainLoopIdle(final RadarConfigModel[] configs, final Function0<Unit> allDetectFinish) {
        // Looper.getQueue needs API 23. The idle handler returns false so it runs once, on the
        // main thread, when its queue is idle; on older versions detection runs directly on the
        // scheduler thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SDKM 以上可使用Idle状态
            Looper.getMainLooper().getQueue().addIdleHandler(() -> {
                detectTasks(configs, allDetectFinish);
                return false;
            });
        } else {
            detectTasks(configs, allDetectFinish);
        }
    }

    private void detectTasks(final RadarConfigModel[] configs, final Function0<Unit> allDetectFinish) {
        detectTasks(configs, 0, allDetectFinish);
    }

    private void detectTasks(final RadarConfigModel[] configs, final int index, final Function0<Unit> allDetectFinish) {
        // Configs are detected one at a time: each task's completion starts the next, and the
        // finish callback runs after the last index.
        if (index >= configs.length) {
            allDetectFinish.invoke();
            return;
        }
        detectTask(configs[index], () -> {
            detectTasks(configs, index + 1, allDetectFinish);
            return null;
        });
    }

    private void detectTask(RadarConfigModel config, Function0<Unit> taskFinish) {
        // Skipped tasks still call taskFinish so the sequence and the chain keep going.
        if (config == null || !config.enable) {
            taskFinish.invoke();
            return;
        }
        if (!isAuthEnable) {
            IKLog.i(TAG, "detect task close, because auth enable == false");
            taskFinish.invoke();
            return;
        }
        final RadarDetectExecutor detectExecutor = new RadarDetectExecutor();
        // Registered before detect so a stop from setAuthEnable can reach it, and removed in its
        // own completion callback.
        mCurrentDetectExecutors.add(detectExecutor);
        detectExecutor.detect(config, () -> {
            mCurrentDetectExecutors.remove(detectExecutor);
            taskFinish.invoke();
            return null;
        });
    }

    private boolean hasEnableRadarConfig(RadarConfigModel[] configs) {
        if (configs == null) {
            return false;
        }
        for (RadarConfigModel config : configs) {
            if (config != null && config.enable) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取时间间隔，取所有打开配置的平均间隔，没有打开的配置时为600秒
     */
    private long getIntervalSecond(RadarConfigModel[] configs) {
        // Average of the enabled intervals in seconds with integer division; for example, enabled
        // intervals 30 and 45 give 75/2 = 37. The 600 fallback is not reached from
        // scheduleDetectTasks, which returns first when nothing is enabled.
        long totalInterval = 0L;
        long enableConfigCount = 0L;
        for (RadarConfigModel config : configs) {
            if (config != null && config.enable) {
                enableConfigCount++;
                totalInterval += config.interval;
            }
        }
        if (enableConfigCount <= 0) {
            return 600L;
        }
        return totalInterval / enableConfigCount;
    }

}
