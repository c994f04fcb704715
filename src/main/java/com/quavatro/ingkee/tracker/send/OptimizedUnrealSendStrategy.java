/*
 * Extends the non-real-time send strategy so that queued records of every priority are flushed
 * when the app goes to the background and whenever sending is switched on. Each flush is submitted
 * as a task to the scheduled executor rather than run on the listener's or caller's thread.
 */
package com.quavatro.ingkee.tracker.send;

import com.syvoria.utils.iklifecycle.ForeBackgroundListener;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import java.util.concurrent.ScheduledExecutorService;

public class OptimizedUnrealSendStrategy extends UnrealTimeSendStrategy {

    private static final long MIN_BACKGROUND_SEND_INTERVAL = 3000;
    private long lastBackgroundSendTime = 0;

    public OptimizedUnrealSendStrategy(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
    }

    @Override
    protected void doInit() {
        super.doInit();
        // A listener is registered on each doInit call and is never removed here.
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(new ForeBackgroundListener() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                long now = System.currentTimeMillis();
                // Background events less than 3000 ms after the last flush are ignored, and the
                // initial 0 lets the first one through. For example, a flush at 10000 blocks an
                // event at 12000, but one at 13500 passes since 3500 > 3000.
                if (now - lastBackgroundSendTime > MIN_BACKGROUND_SEND_INTERVAL) {
                    lastBackgroundSendTime = now;
                    mScheduledExecutorService.submit(() -> sendUnrealTrackData());
                }
            }
        });
    }

    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);
        // Disabling does not flush; only enabling does.
        if (enable) {
            mScheduledExecutorService.submit(() -> sendUnrealTrackData());
        }
    }

    private void sendUnrealTrackData() {
        TrackerPriority[] trackerPriorities = TrackerPriority.values();
        // Priorities are flushed in declaration order: Core, Important, then Normal.
        for (TrackerPriority trackerPriority : trackerPriorities) {
            if (trackerPriority == null) {
                continue;
            }
            sendUnrealTrackData(trackerPriority);
        }
    }
}
