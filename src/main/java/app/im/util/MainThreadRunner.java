/*
 * Runs a Runnable on the Android main thread. It runs inline when the caller is already there;
 * otherwise it is posted to a main-looper Handler that is created once under a class lock.
 */
package app.im.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {

    public static Handler mainHandler;

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void runOnMainThread(Runnable runnable) {
        synchronized (MainThreadRunner.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
