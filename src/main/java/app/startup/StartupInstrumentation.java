/*
 * Wraps the platform Instrumentation so that application creation is bracketed by module callbacks
 * from ServiceLocator, each timed in milliseconds and reported to an optional StartupListener.
 * callApplicationOnCreate runs every callback's beforeAppCreate, delegates to the wrapped
 * instrumentation, runs afterAppCreate, registers activity tracking and signals the end of
 * startup. The activity hook fires onPrepare once on the first created activity, and fires onStart
 * or onStop when the started-activity count crosses zero, using activityCount and initialized as
 * shared state.
 */
package app.startup;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import app.lifecycle.LifecycleCallback;

import java.util.List;

public class StartupInstrumentation extends Instrumentation {
    // Number of started activities; zero or less means the app is in the background
    public int activityCount = 0;
    public Instrumentation baseInstrumentation;
    public Application application;
    public StartupListener listener;
    public boolean initialized = false;

    public StartupInstrumentation(Instrumentation baseInstrumentation, Application application) {
        this.baseInstrumentation = baseInstrumentation;
        this.application = application;
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        // The listener may be null, in which case timings are still measured but never reported.
        listener = ServiceLocator.getInstance().getStartupListener();

        ServiceLocator.getInstance().setApplication(application);
        List<LifecycleCallback> callbacks = ServiceLocator.getInstance().getLifecycleCallbacks();
        if (callbacks != null && callbacks.size() > 0) {
            for (LifecycleCallback lifecycleCallback : callbacks) {
                // Cost is the wall-clock time of this one callback; for example, a start of 1000
                // and an end of 1012 report 12.
                long beforeTime = System.currentTimeMillis();
                lifecycleCallback.beforeAppCreate(application);
                if (listener != null) {
                    listener.onModuleBeforeCreate(lifecycleCallback, (System.currentTimeMillis() - beforeTime));
                }
            }
        }
        // The wrapped instrumentation creates the app here, so the before pass must stay above
        // this call and the after pass below it.
        baseInstrumentation.callApplicationOnCreate(app);
        if (callbacks != null && callbacks.size() > 0) {
            for (LifecycleCallback lifecycleCallback : callbacks) {
                long afterTime = System.currentTimeMillis();
                lifecycleCallback.afterAppCreate(application);
                if (listener != null) {
                    listener.onModuleAfterCreate(lifecycleCallback, (System.currentTimeMillis() - afterTime));
                }
            }
            // Tracking is registered only when at least one callback exists, so with none,
            // onPrepare, onStart and onStop never fire.
            registerLifecycleCallbacks();
        }
        if (listener != null) {
            listener.onStartupFinished();
        }
    }

    public final void registerLifecycleCallbacks() {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Only the first created activity triggers the prepare step
                if (!initialized) {
                    // The flag is set before the list is fetched, so a null list still marks
                    // prepare as done and it is not retried.
                    initialized = true;
                    List<LifecycleCallback> callbacks = ServiceLocator.getInstance().getLifecycleCallbacks();
                    if (callbacks == null)
                        return;
                    for (LifecycleCallback callback : callbacks) {
                        callback.onPrepare();
                    }
                }
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
                ServiceLocator.getInstance().notifyActivityPaused(activity);
            }

            public void onActivityResumed(Activity activity) {
                ServiceLocator.getInstance().notifyActivityResumed(activity);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
                // From a count of 0, the first start fires onStart on every callback and then
                // moves the count to 1; later starts only increment.
                if (activityCount <= 0) {
                    List<LifecycleCallback> callbacks = ServiceLocator.getInstance().getLifecycleCallbacks();
                    if (callbacks == null)
                        return;
                    for (LifecycleCallback callback : callbacks) {
                        callback.onStart();
                    }
                }
                activityCount++;
            }

            public void onActivityStopped(Activity activity) {
                // Decrementing first means stopping the last started activity (1 to 0) fires
                // onStop.
                activityCount--;
                if (activityCount <= 0) {
                    List<LifecycleCallback> callbacks = ServiceLocator.getInstance().getLifecycleCallbacks();
                    if (callbacks == null)
                        return;
                    for (LifecycleCallback callback : callbacks) {
                        callback.onStop();
                    }
                }
            }
        });
    }
}
