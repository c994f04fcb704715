/*
 * Static fragment lifecycle hooks that filter the incoming object and log the event, plus a shared
 * timer map for measuring how long a keyed item stays shown. Each lifecycle hook returns early
 * unless AutoTrackDataUtils reports a fragment that is not a Glide fragment. trackShow records a
 * start time per key and trackHide computes the elapsed time from it, so trackShow must run first
 * for a duration to be logged.
 */
package com.quavatro.ingkee.autotrack;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.util.HashMap;

public class FragmentTracker {

    public static final String TAG = "FragmentTracker";

    /**
     * Holds the latest start time in milliseconds per key; a repeated trackShow overwrites it, and
     * entries remain after trackHide.
     */
    public static final HashMap<String, Long> trackHashMap = new HashMap<>();


    public static void trackFragmentPause(Object obj) {
        if (!AutoTrackDataUtils.isFragment(obj)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(obj)) {
            return;
        }


        Log.i(TAG, "trackFragmentPause:" + obj);
    }

    public static void trackFragmentResume(Object obj) {
        if (!AutoTrackDataUtils.isFragment(obj)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(obj)) {
            return;
        }


        Log.i(TAG, "trackFragmentPause:" + obj);
    }

    public static void onFragmentViewCreated(Object obj, View view, Bundle savedInstanceState) {
        if (!AutoTrackDataUtils.isFragment(obj)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(obj)) {
            return;
        }


        Log.i(TAG, "onFragmentViewCreated:" + obj);
    }


    public static void trackSetUserVisibleHint(Object obj, boolean isVisibleToUser) {
        if (!AutoTrackDataUtils.isFragment(obj)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(obj)) {
            return;
        }
        AutoTrackLogger.i(TAG, "-------trackSetUserVisibleHint  埋点------" + obj.getClass().getName() + "==：" + isVisibleToUser);

    }


    public static void trackOnHiddenChanged(Object obj, boolean hidden) {
        if (!AutoTrackDataUtils.isFragment(obj)) {
            return;
        }
        if (AutoTrackDataUtils.isGlideFragment(obj)) {
            return;
        }
        AutoTrackLogger.i(TAG, "---trackOnHiddenChanged1埋点--" + obj.getClass().getName() + "--" + hidden);
        AutoTrackDataUtils.generateFragmentKey(obj);

    }

    public static void trackShow(String key) {
        long currentTime = System.currentTimeMillis();
        trackHashMap.put(key, currentTime);
    }

    public static void trackHide(String key) {
        Long timeStart = trackHashMap.get(key);
        // Example: shown at 1000 ms and hidden at 3500 ms logs 2500; an unknown key or a
        // non-positive start logs nothing.
        if (timeStart != null && timeStart > 0) {
            long timeLong = System.currentTimeMillis() - timeStart;
            Log.i(TAG, key + "展示时长：" + timeLong);
        }
    }
}
