/*
 * Runs an action once, the next time the calling thread's message queue goes idle, and returns a
 * Runnable that cancels it if it has not yet run.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.os.Looper;
import android.os.MessageQueue;

public class InitOnIdle {
    public static Runnable register(final Runnable action) {
        Looper looper = Looper.myLooper();
        // Must be called on a thread with a Looper; otherwise an AssertionError is thrown before
        // anything is registered.
        if (looper == null) {
            throw new AssertionError("当前线程不是Looper线程");
        }
        final MessageQueue queue = Looper.myQueue();
        final MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                action.run();
                // Returning false removes the handler after its first run, so the action runs at
                // most once.
                return false;
            }
        };
        queue.addIdleHandler(handler);
        return new Runnable() {
            @Override
            public void run() {
                queue.removeIdleHandler(handler);
            }
        };
    }
}
