/*
 * Keeps, for each activity, an ordered list of weakly held child-page objects so the newest page
 * of an activity can be looked up later. Every method keys the map by activity.toString(), so an
 * entry is found only through an activity whose toString matches the one used when adding.
 * addChildPage appends an object unless it is already in the list, getLastChildPage reads the
 * newest entry, removeChildPage drops matches, and clearChildPage discards the activity's whole
 * list.
 */
package com.quavatro.ingkee.autotrack.monitor.manager;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PageViewManager {
    public static final String TAG = "ChildPageManager";
    public static PageViewManager instance;

    /**
     * Creates the shared instance on first use; the second null check, made while holding the
     * class lock, stops two racing first callers from each building one.
     */
    public static PageViewManager getInstance() {
        if (instance == null) {
            synchronized (PageViewManager.class) {
                if (instance == null) {
                    instance = new PageViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lists keep insertion order and hold weak references, so a collected page stays in its list
     * and reads back as null until it is removed.
     */
    public HashMap<String, List<WeakReference<Object>>> hashMap = new HashMap<>();

    /**
     * Compares by identity (==), not equals; a cleared reference yields null, so a null argument
     * matches any collected entry.
     */
    private boolean hasAdd(List<WeakReference<Object>> refs, Object object) {
        for (WeakReference<Object> value : refs) {
            if (value.get() == object) {
                return true;
            }
        }
        return false;
    }

    public void addChildPage(Activity activity, Object o) {
        AutoTrackLogger.i(TAG, "addChildPage:" + activity);
        if (activity == null) {
            return;
        }
        String key = activity.toString();
        List<WeakReference<Object>> list = hashMap.get(key);
        // A missing or empty list is replaced by a new one, which the put below stores either way.
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        if (!hasAdd(list, o)) {
            list.add(new WeakReference<Object>(o));
        }
        hashMap.put(key, list);
    }

    public Object getLastChildPage(Activity activity) {
        AutoTrackLogger.i(TAG, "addChildPage:" + activity);
        if (activity == null) {
            return null;
        }
        String key = activity.toString();
        List<WeakReference<Object>> list = hashMap.get(key);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            if (list.size() > 0) {
                // Returns the newest entry even if it was collected: with pages A then B added and
                // B collected, the result is null, not A.
                return list.get(list.size() - 1).get();
            }
        }
        return null;
    }

    public void removeChildPage(Activity activity, Object object) {
        AutoTrackLogger.i(TAG, "removeChildPage 开始删除:" + activity);
        if (activity == null) {
            return;
        }
        String key = activity.toString();
        List<WeakReference<Object>> list = hashMap.get(key);
        if (!CollectionUtils.isEmpty(list)) {
            Iterator<WeakReference<Object>> iterator = list.iterator();
            while (iterator.hasNext()) {
                WeakReference<Object> current = iterator.next();
                // Removes every identity match, not only the first; a list emptied this way stays
                // in the map.
                if (current.get() == object) {
                    AutoTrackLogger.i(TAG, "removeChildPage:删除成功");
                    iterator.remove();
                }
            }
        }
    }

    public void clearChildPage(Activity activity) {
        AutoTrackLogger.i(TAG, "clearChildPage:" + activity);
        if (activity == null) {
            return;
        }
        String key = activity.toString();
        hashMap.remove(key);
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this manager's state.
     */
    public List<WeakReference<Object>> getChildPage(Activity activity) {
        if (activity == null) {
            return null;
        }
        String key = activity.toString();
        return hashMap.get(key);
    }
}
