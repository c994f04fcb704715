package com.quavatro.ingkee.location.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程切换工具: 主线程 / 子线程执行任务
 */
public class ThreadUtils {

    private static final ExecutorService sSubThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "iklocation-sub");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadUtils() {
    }

    /**
     * 在主线程执行(当前已是主线程时直接执行)
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 在子线程执行
     */
    public static void runOnSubThread(Runnable runnable) {
        sSubThread.execute(runnable);
    }
}
