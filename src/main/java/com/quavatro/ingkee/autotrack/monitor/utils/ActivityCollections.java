/*
 * Tracks at most one weakly held Activity for each fully qualified class name, so callers can ask
 * whether a class is recorded, get its live instance, or finish it. recordActivity adds an entry
 * and prunes entries whose activity has been collected, removeActivity drops an entry by class
 * name, and finishActivity combines lookup, finish() and removal. Recording and removal are
 * synchronized on the instance, while the lookups read the map without that lock.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: manage activities life.
 */
public class ActivityCollections {


    public static volatile ActivityCollections sInstance;

    /**
     * Synchronized on the class, so only the first caller creates the instance.
     */
    public static synchronized ActivityCollections getInstance() {
        if (null == sInstance) {
            sInstance = new ActivityCollections();
        }
        return sInstance;
    }

    /**
     * Weak reference to an Activity whose toString shows the activity's own text while it is still
     * reachable.
     */
    public class ActivityRef extends WeakReference<Activity> {

        public ActivityRef(Activity activity) {
            super(activity);
        }

        public ActivityRef(Activity activity, ReferenceQueue<? super Activity> q) {
            super(activity, q);
        }

        @Override
        public String toString() {
            Activity activity = get();
            return activity != null ? activity.toString() : super.toString();
        }
    }

    /**
     * Keyed by getClass().getName(), so each Activity class has at most one entry.
     */
    public Map<String, ActivityRef> mActivityRefs = new HashMap<>();

    /**
     * 记录Activity的生命周期
     *
     * @param activity
     */
    public synchronized void recordActivity(Activity activity) {
        if (activity != null) {
            String key = activity.getClass().getName();
            AutoTrackLogger.i("recordActivity(key=" + key + ")");
            // A live entry is kept: if A1 is recorded and A2 of the same class is recorded while
            // A1 is reachable, the map still points at A1.
            if (!mActivityRefs.containsKey(key) || mActivityRefs.get(key).get() == null) {
                mActivityRefs.put(key, new ActivityRef(activity));
            }

            //清理已经被GC的弱引用
            List<String> toRemove = new ArrayList<>();
            Iterator<String> iterator = mActivityRefs.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                ActivityRef ref = mActivityRefs.get(key);
                Activity existActivity = ref.get();
                if (existActivity == null) {
                    toRemove.add(key);
                } else {
                    AutoTrackLogger.d("Exist Activity : " + key);
                }
            }
            for (String removeKey : toRemove) {
                mActivityRefs.remove(removeKey);
            }
        }
    }

    public synchronized void removeActivity(String key) {
        AutoTrackLogger.i("removeActivity(key=" + key + ")");
        mActivityRefs.remove(key);
    }

    /**
     * Answers true whenever the key is present, even if its reference has been cleared and not yet
     * pruned by recordActivity.
     */
    public boolean isActivityActive(String key) {
        if (null != sInstance && null != mActivityRefs && mActivityRefs.containsKey(key)) {
            return true;
        }
        return false;
    }

    public Activity getActivityByName(String name) {
        if (null == sInstance) {
            return null;
        }
        // Scans every value rather than using the name as a key, and returns the first reachable
        // activity whose class name equals name; a null name never matches.
        Collection<ActivityRef> refs = mActivityRefs.values();
        if (null == refs || refs.isEmpty()) {
            return null;
        }
        Activity residualActivity = null;
        for (ActivityRef ref : refs) {
            residualActivity = ref.get();
            if (residualActivity != null && TextUtils.equals(name, residualActivity.getClass().getName())) {
                return residualActivity;
            }
        }
        return null;
    }

    public void finishActivity(String name) {
        Activity activity = getActivityByName(name);
        if (null != activity) {
            AutoTrackLogger.d("finish activity : " + activity.toString());
            activity.finish();
            // The name is also the map key, so this removes the entry for the activity that was
            // just finished.
            removeActivity(name);
        }
    }

}
