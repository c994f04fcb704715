package com.wellara.inke_network;

import android.os.Handler;
import android.os.Looper;

class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行: 已在主线程时直接执行, 否则投递到主线程
     */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
