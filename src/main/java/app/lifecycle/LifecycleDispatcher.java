package app.lifecycle;

import android.app.Application;
import android.content.Context;

/**
 * Every dispatch method here does nothing, and priorityOf returns 0 for any callback, null
 * included.
 */
public final class LifecycleDispatcher {

    public static short priorityOf(LifecycleCallback callback) {
        return 0;
    }

    public static void dispatchAttachBaseContext(final LifecycleCallback callback, Context base) {

    }

    public static void dispatchBeforeAppCreate(final LifecycleCallback callback) {

    }

    public static void dispatchAfterAppCreate(final LifecycleCallback callback, Application app) {

    }

    public static void dispatchPrepare(final LifecycleCallback callback) {

    }

    public static void dispatchStart(final LifecycleCallback callback) {

    }

    public static void dispatchStop(final LifecycleCallback callback) {

    }
}
