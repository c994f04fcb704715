/*
 * Delivers async HTTP responses in request order or drops stale ones. append stamps each request
 * with System.nanoTime(), and every response callback passes through pendingOrRunTask, which
 * checks the shared map of stamps. In last-only mode, a response is delivered only if its request
 * is the newest still tracked. In ordered mode, a response waits until all earlier responses have
 * arrived. Both methods synchronize on the instance, so caller callbacks run one at a time while
 * holding that lock.
 */
package com.wellara.luban.radar.config.checker;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Headers;

public class SerialNetworkRequestSynchronizer {
    /**
     * Each key is a request's start stamp. A null value means no response yet, and a Runnable
     * means the response arrived but its delivery is parked.
     */
    private final HashMap<Long, Runnable> mPendingQueue = new HashMap<>();
    private final boolean mOnlyUseTheLast;

    /**
     * @param onlyUseTheLast 只执行最新的任务，中途其他未执行完的任务将被丢弃
     */
    public SerialNetworkRequestSynchronizer(boolean onlyUseTheLast) {
        mOnlyUseTheLast = onlyUseTheLast;
    }

    public synchronized void append(BaseRequest request, NetworkCallbackV3<String> callback) {
        long taskStartTime = System.nanoTime();
        // The null marker lets later responses see that this earlier request is still outstanding.
        mPendingQueue.put(taskStartTime, null);
        IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV3<String>() {
            @Override
            public void onFailure(int reason, String description, Throwable throwable) {
                pendingOrRunTask(taskStartTime, () -> {
                    callback.onFailure(reason, description, throwable);
                });
            }

            @Override
            public void onSuccess(String t, int version, Headers headers, String tag) {
                pendingOrRunTask(taskStartTime, () -> {
                    callback.onSuccess(t, version, headers, tag);
                });
            }
        });
    }

    private synchronized void pendingOrRunTask(long taskStartTime, Runnable runnable) {
        // A missing key means a newer response in last-only mode cleared the map, so this late
        // response is dropped silently.
        if (!mPendingQueue.containsKey(taskStartTime)) {
            return;
        }

        Set<Long> keys = mPendingQueue.keySet();
        ArrayList<Long> keyList = new ArrayList<>();
        for (Long key : keys) {
            if (key != null) {
                keyList.add(key);
            }
        }
        // HashMap keeps no order, so the keys are sorted ascending to recover the order in which
        // requests were sent.
        Collections.sort(keyList, Long::compareTo);

        if (mOnlyUseTheLast) {
            // Delivering the newest response clears every older entry, so their responses hit the
            // early return above. An older response arriving first just removes its own entry.
            Long lastKey = keyList.isEmpty() ? null : keyList.get(keyList.size() - 1);
            if (lastKey == null || lastKey == taskStartTime) {
                mPendingQueue.clear();
                runnable.run();
            } else {
                mPendingQueue.remove(taskStartTime);
            }
        } else {
            ArrayList<Runnable> prepareToRunList = new ArrayList<>();
            // Example: stamps A<B<C. B answers and is parked because A is smaller, then C is
            // parked too. When A answers, its own null entry is skipped, B and C are queued, and
            // the run order is A, B, C. A null entry after this task stops the drain.
            for (Long lastKey : keyList) {
                //如果当前任务还未运行说明前面还有任务等待执行，此时终止并等待前面的任务执行。
                //此时可能前面的任务被其他任务覆盖，如果前面的任务都运行了，那么就会到最后一个请求的时候就只剩下自己了。
                if (taskStartTime > lastKey) {
                    mPendingQueue.put(taskStartTime, runnable);
                    return;
                } else {
                    Runnable curRunnable = mPendingQueue.get(lastKey);
                    if (curRunnable != null) {
                        mPendingQueue.remove(lastKey);
                        prepareToRunList.add(curRunnable);
                    } else if (lastKey != taskStartTime) {
                        break;
                    }
                }
            }

            mPendingQueue.remove(taskStartTime);
            runnable.run();

            for (Runnable toRun : prepareToRunList) {
                if (toRun != null) {
                    toRun.run();
                }
            }
        }
    }
}
