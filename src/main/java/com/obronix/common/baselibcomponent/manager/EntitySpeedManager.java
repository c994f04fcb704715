/*
 * Paces values out one after another. Each delaySpeedAndGetEntity call queues an entity due a
 * fixed interval after the previous pending one. A background task, started when isStarting is
 * false, takes entries from the DelayQueue as they fall due and passes them to the most recently
 * supplied listener. The queue, listener and flag are fields shared by callers and that task, and
 * stopAndClear shuts the executor, empties the queue and drops the listener.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.listener.DelayDataListener;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntitySpeedManager<T> {

    //延迟队列
    public DelayQueue<DelayEntity> delayQueue = new DelayQueue<>();

    public ExecutorService executor = Executors.newCachedThreadPool();

    // 默认X毫秒延迟
    public static final long DEFAULT_DUR_DELAY_TIME = 160L;

    public boolean isStarting;

    public DelayEntity<T> lastDelayEntity;

    public long mDelayDurTime;

    public DelayDataListener<T> mListener;

    public EntitySpeedManager() {
    }

    public void delaySpeedAndGetEntity(DelayEntity<T> delayEntity, DelayDataListener<T> listener) {
        // -1 selects DEFAULT_DUR_DELAY_TIME, which is 160 ms.
        delaySpeedAndGetEntity(delayEntity, listener, -1);
    }

    public void stopAndClear() {

        // shutdown lets a running task go on, but with the queue emptied and mListener null,
        // nothing queued is delivered.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }

        delayQueue.clear();

        mListener = null;
        // Resetting lastDelayEntity makes the next entity wait only the plain interval.
        lastDelayEntity = null;

    }

    /**
     * X毫秒后返回第一个数据
     *
     * @param DelayTime dur delay time,timeUnit is millisecond,
     *                  mean xx ms after you can get data in this queue
     */
    public void delaySpeedAndGetEntity(DelayEntity<T> event, DelayDataListener<T> listener, long DelayTime) {

        // Only exactly -1 picks the default; any other value, including 0, is used as given.
        mDelayDurTime = (DelayTime == -1) ? DEFAULT_DUR_DELAY_TIME : DelayTime;

        mListener = listener;

        if (lastDelayEntity == null) {
            event.setDelayTime(mDelayDurTime);
        } else {

            // Chains off the previous entity. If it still has 40 ms left and the interval is 160
            // ms, this entity is due in 200 ms, keeping the releases 160 ms apart.
            event.setDelayTime(mDelayDurTime + lastDelayEntity.getDurTime());

            // An overdue previous entity would shorten the gap with its negative remainder, so the
            // chain restarts and this entity waits only the plain interval.
            if (lastDelayEntity.getDurTime() < 0) {

                lastDelayEntity = null;
                event.setDelayTime(mDelayDurTime);
            }
        }
        delayQueue.add(event);
        // Remembered so the next call can chain its due time off this entity.
        lastDelayEntity = event;

        // Starts the consumer only while the flag is false; later calls just add to the queue.
        if (!isStarting) {
            isStarting = true;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Blocks until the earliest entity is due.
                            DelayEntity entity = delayQueue.take();
                            if (mListener != null) mListener.onDelayedData((T) entity.getRealData());
                        } catch (InterruptedException e) {
                            isStarting = false;
                            executor.shutdown();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
