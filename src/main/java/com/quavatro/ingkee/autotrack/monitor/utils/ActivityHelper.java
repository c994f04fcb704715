/*
 * Registers activity lifecycle callbacks on the Application and forwards each event to every
 * listener registered under a string key. It also remembers the activity most recently created or
 * resumed, and counts started minus stopped activities. Listeners added before or after init all
 * receive the events that arrive after init, because dispatch reads the listener map at event
 * time. isBackground is a separate flag that changes only through setBackground.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityHelper {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final ActivityHelper sInstance = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public boolean isBackground = true;
    /**
     * Static count of activities started and not yet stopped: with A started (1), B started (2)
     * and A stopped, it reads 1.
     */
    public static int foregroundCount = 0;

    /**
     * Held weakly so a finished activity is not kept alive; it is replaced on each create and
     * resume.
     */
    public WeakReference<Activity> weakReference;

    /**
     * A concurrent map lets listeners be registered or removed during dispatch without
     * ConcurrentModificationException; dispatch walks the keys and fetches each callback.
     */
    public ConcurrentHashMap<String, ActivityLifeCallback> callbackConcurrentHashMap
            = new ConcurrentHashMap<>();

    public void init(Context context) {
        AutoTrackLogger.i("AutoTrack ActivityHelper init");
        if (context == null) {
            return;
        }
        // Contexts that are not an Application are ignored; each call that gets past this check
        // registers another set of callbacks, so each event would then be dispatched once per such
        // call.
        if (context instanceof Application) {
            Application app = (Application) context;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    weakReference = new WeakReference<>(activity);
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityCreate(activity);

                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityStart(activity);
                    }
                    // The count rises only after the listeners run, so a listener's
                    // onActivityStart still sees the count from before this activity.
                    foregroundCount++;

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Resuming also updates the current activity, so returning from B to A makes A
                    // current again.
                    weakReference = new WeakReference<>(activity);
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityResume(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityPause(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The count drops before the listeners run, so onActivityStop already sees the
                    // reduced value.
                    foregroundCount--;
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityStop(activity);
                    }
                }

                // Saving instance state is not forwarded to listeners.
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (String key : callbackConcurrentHashMap.keySet()) {
                        callbackConcurrentHashMap.get(key).onActivityDestroy(activity);
                    }
                }
            });
        }
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * Returns null when no activity has been created or resumed yet, or when the last one has been
     * collected.
     */
    public Activity getCurrentActivity() {
        if (weakReference != null) {
            if (weakReference.get() != null) {
                return weakReference.get();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A later registration under the same key replaces the earlier callback.
     */
    public void registerLifeCallback(String key, ActivityLifeCallback callback) {
        callbackConcurrentHashMap.put(key, callback);
    }

    public void unRegisterLifeCallback(String key) {
        callbackConcurrentHashMap.remove(key);
    }

    /**
     * Callers implement every method; each receives the same Activity that the matching
     * Application lifecycle event reports.
     */
    public interface ActivityLifeCallback {
        void onActivityCreate(Activity activity);

        void onActivityDestroy(Activity activity);

        void onActivityStart(Activity activity);

        void onActivityPause(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityStop(Activity activity);
    }
}
