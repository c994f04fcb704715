/*
 * Reports foreground and background transitions by counting started activities. onActivityStarted
 * and onActivityStopped adjust a static counter. The listener is called with true when the count
 * rises from zero or below, and with false when it drops to zero or below. isForeground reads the
 * same counter.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppStatusHelper {

    /**
     * Activities that have been started and not yet stopped; shared by every callback that attach
     * registers.
     */
    private static int mForegroundActivityCount;

    public static void attach(Application application, AppStatusChangedListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checked before incrementing, so only the first start after the app was in the
                // background reports true.
                if (mForegroundActivityCount <= 0) {
                    listener.onChanged(true);
                }
                mForegroundActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decremented before the check, so the stop of the last started activity reports
                // false.
                mForegroundActivityCount--;
                if (mForegroundActivityCount <= 0) {
                    listener.onChanged(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static boolean isForeground() {
        return mForegroundActivityCount > 0;
    }

    public interface AppStatusChangedListener {
        void onChanged(boolean isForeground);
    }

}
