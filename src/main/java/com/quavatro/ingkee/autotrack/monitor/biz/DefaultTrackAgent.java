/*
 * Default TrackAgent that forwards each activity lifecycle callback to the matching
 * TrackIntegrator method.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.app.Activity;

public class DefaultTrackAgent implements TrackAgent {

    @Override
    public void onActivityCreate(Activity activity) {
        TrackIntegrator.getInstance().createActivity(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        TrackIntegrator.getInstance().destoryActivity(activity);
    }

    @Override
    public void onActivityPause(Activity activity) {
        TrackIntegrator.getInstance().pauseActivity(activity);
    }

    @Override
    public void onActivityResume(Activity activity) {
        TrackIntegrator.getInstance().resumeActivity(activity);
    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Only gaining focus counts as the activity being displayed; losing focus is ignored.
        if (hasFocus) {
            TrackIntegrator.getInstance().displayActivity(activity);
        }
    }

}
