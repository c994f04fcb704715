/*
 * Tracks whether the latest send attempt succeeded by registering itself as a global callback on
 * each given send strategy. startMonitor and stopMonitor flip one atomic flag and act only on the
 * transition, so repeated calls do nothing. Success and failure overwrite a second flag shared
 * across all registered strategies, so hasRecentSuccess reflects whichever result arrived last.
 */
package com.quavatro.ingkee.tracker.monitor;

import com.quavatro.ingkee.tracker.monitor.base.Monitor;
import com.quavatro.ingkee.tracker.send.base.SendCallback;
import com.quavatro.ingkee.tracker.send.base.SendStrategy;

import java.util.concurrent.atomic.AtomicBoolean;

public class SendMonitor implements SendCallback, Monitor {
    private final SendStrategy[] mSendStrategies;
    private final AtomicBoolean mWorkingFlag = new AtomicBoolean(false);
    /**
     * Starts false, so hasRecentSuccess reports false until the first success arrives.
     */
    private final AtomicBoolean mRecentSuccessFlag = new AtomicBoolean(false);

    public SendMonitor(SendStrategy[] sendStrategies) {
        mSendStrategies = sendStrategies;
    }

    /**
     * 开启发送情况监控
     */
    @Override
    public void startMonitor() {
        if (!mWorkingFlag.compareAndSet(false, true)) {
            return;
        }

        // Null entries are skipped; the array itself must not be null.
        for (SendStrategy sendStrategy : mSendStrategies) {
            if (sendStrategy == null) {
                continue;
            }

            sendStrategy.registerGlobalSendCallback(this);
        }
    }

    @Override
    public void stopMonitor() {
        if (!mWorkingFlag.compareAndSet(true, false)) {
            return;
        }

        for (SendStrategy sendStrategy : mSendStrategies) {
            if (sendStrategy == null) {
                continue;
            }

            sendStrategy.unregisterGlobalSendCallback(this);
        }
    }

    @Override
    public boolean isWorking() {
        return mWorkingFlag.get();
    }

    /**
     * 获取上一次的发送结果
     */
    public boolean hasRecentSuccess() {
        return mRecentSuccessFlag.get();
    }

    @Override
    public void onFailure(String msg) {
        mRecentSuccessFlag.set(false);
    }

    @Override
    public void onSuccess() {
        mRecentSuccessFlag.set(true);
    }

    /**
     * Retries leave the recent-success flag unchanged.
     */
    @Override
    public void onRetry(String msg) {

    }
}
