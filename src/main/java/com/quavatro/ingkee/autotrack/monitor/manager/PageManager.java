/*
 * Tracks which page is current for auto-tracking. Each activity page is stored under a string key
 * in insertion order, and child pages are stacked in a list under the key of the activity that was
 * current when they were added. The current activity is the last entry of the ordered map, and the
 * current child is the last element of that activity's list. getCurrentPageModel prefers the child
 * over the activity, and removing an activity key also drops its child list.
 */
package com.quavatro.ingkee.autotrack.monitor.manager;

import android.text.TextUtils;

import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageManager {
    public static final String TAG = "PageManager";

    public static PageManager instance;

    /**
     * Double-checked locking: the unlocked check skips the monitor once the instance exists, and
     * the second check inside the lock stops two racing threads from each building an instance.
     */
    public static PageManager getInstance() {
        if (instance == null) {
            synchronized (PageManager.class) {
                if (instance == null) {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Insertion order decides the current activity. A put on a key already present keeps its old
     * position, so only keys added anew become the last entry.
     */
    public final LinkedHashMap<String, PageModel> mActivityPageMap = new LinkedHashMap<>();
    /**
     * Child stacks keyed by activity key, with the newest child at the end of each list.
     */
    public final HashMap<String, List<PageModel>> mChildPageMap = new HashMap<>();

    public void addPageModel(String key, PageModel pageModel) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mActivityPageMap.put(key, pageModel);
    }

    public void removePageModel(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mChildPageMap.remove(key);
        mActivityPageMap.remove(key);
    }

    private void addChildPageModel(String key, PageModel pageModel) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<PageModel> list = mChildPageMap.get(key);
        // A missing list is created here and stored by the put below. A model already in the list
        // is not added twice and keeps its earlier position; contains uses equals, which PageModel
        // does not override, so this is an identity check.
        if (list == null) {
            list = new ArrayList<>();
        } else if (list.contains(pageModel)) {
            return;
        }
        list.add(pageModel);
        mChildPageMap.put(key, list);
    }

    private void removeChildPageModel(String key, PageModel pageModel) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<PageModel> list = mChildPageMap.get(key);
        // Null or empty lists are left alone. remove drops only the first match, and the list may
        // stay in the map empty.
        if (!CollectionUtils.isEmpty(list)) {
            list.remove(pageModel);
            mChildPageMap.put(key, list);
        }
    }

    public void addChildPageModel(PageModel pageModel) {
        // When no activity is registered, the key is null and the private overload returns without
        // adding anything.
        addChildPageModel(getCurrentActivityPageKey(), pageModel);
    }

    public PageModel getActivityCurrentChildPageModel(String key) {
        if (key == null) {
            return null;
        }
        List<PageModel> list = mChildPageMap.get(key);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public String getCurrentActivityPageKey() {
        if (mActivityPageMap.size() < 1) {
            return null;
        }
        Set<Map.Entry<String, PageModel>> entrys = mActivityPageMap.entrySet();
        Map.Entry<String, PageModel> entry = null;
        // LinkedHashMap gives no direct access to its last entry, so the loop walks every entry
        // and keeps the last one; with keys A then B added, the result is B.
        for (Map.Entry<String, PageModel> e : entrys) {
            entry = e;
        }
        return entry.getKey();
    }

    public PageModel getCurrentActivityPageValue() {
        if (mActivityPageMap.size() < 1) {
            return null;
        }
        Set<Map.Entry<String, PageModel>> entrys = mActivityPageMap.entrySet();
        Map.Entry<String, PageModel> entry = null;
        for (Map.Entry<String, PageModel> e : entrys) {
            entry = e;
        }
        return entry.getValue();
    }

    public PageModel getCurrentChildPageModel() {
        String key = getCurrentActivityPageKey();
        if (key == null) {
            return null;
        }
        List<PageModel> list = mChildPageMap.get(key);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public void removeCurrentChildPageModel(PageModel pageModel) {
        removeChildPageModel(getCurrentActivityPageKey(), pageModel);
    }

    public PageModel getCurrentPageModel() {
        if (mActivityPageMap.size() < 1) {
            return null;
        }
        // Falls back to the activity page when the current activity has no child list or an empty
        // one.
        PageModel result = getCurrentChildPageModel();
        if (result == null) {
            result = getCurrentActivityPageValue();
        }
        AutoTrackLogger.i(TAG, "getCurrentPageModel:" + result);
        return result;
    }
}
