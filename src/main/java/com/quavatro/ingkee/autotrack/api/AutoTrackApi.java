/*
 * Lets app code opt fragments and views out of automatic tracking through a lazily created shared
 * instance. Fragment classes are kept as hash codes of their canonical names, and
 * isIgnoreFragmentAutoTrack checks against them. Views are marked directly with a tag under the
 * auto_track_tag_view_ignored key.
 */
package com.quavatro.ingkee.autotrack.api;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quavatro.ingkee.autotrack.R;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AutoTrackApi {

    public static AutoTrackApi _instance = null;
    public static final String TAG = "AutoTrackApi";
    /**
     * Hash codes of canonical names of ignored fragment classes; stays null until the first
     * ignoreAutoTrackFragment call creates it.
     */
    public Set<Integer> mAutoTrackIgnoredFragments; // 忽略点击fragment
    public AutoTrackApi() {

    }

    /**
     * Creates the instance on first use, re-checking under the class lock before constructing.
     */
    public static AutoTrackApi getInstance() {
        if (_instance == null) {
            synchronized (AutoTrackApi.class) {
                if (_instance == null) {
                    _instance = new AutoTrackApi();
                }
            }
        }

        return _instance;
    }

    public void ignoreAutoTrackFragment(Class<?> fragment) {
		if (fragment == null) {
			return;
		}
		
        try {
            if (mAutoTrackIgnoredFragments == null) {
                mAutoTrackIgnoredFragments = new CopyOnWriteArraySet<Integer>();
            }
            
            // getCanonicalName returns null for anonymous and local classes, so the isEmpty check
            // skips them and they cannot be registered.
            String fragmentName = fragment.getCanonicalName();
            if (!TextUtils.isEmpty(fragmentName)) {
                mAutoTrackIgnoredFragments.add(fragmentName.hashCode());
            }
        } catch (Exception e) {
           Log.i(TAG,"ignoreAutoTrackFragment:" + e.getMessage());
        }
    }

    /***
     * 忽略点击的View
     * @param view
     */
    public void ignoreView(View view) {
        if(view==null) return;
        // A tag value of "1" marks the view as ignored; the overload below can write "0" to clear
        // it.
        view.setTag(R.id.auto_track_tag_view_ignored, "1");
    }

    public void ignoreView(View view,boolean ignored) {
        if(view==null) return;
        view.setTag(R.id.auto_track_tag_view_ignored, ignored?"1":"0");
    }

    /**
     * A null class counts as ignored. With no registrations or no canonical name, the answer is
     * false. Matching compares name hash codes, not the names themselves.
     */
    public boolean isIgnoreFragmentAutoTrack(Class<?> fragment) {
		if (fragment == null) {
			return true;
		}
		
        try {
            if (mAutoTrackIgnoredFragments != null && mAutoTrackIgnoredFragments.size() > 0) {
                String fragmentName = fragment.getCanonicalName();
                if (!TextUtils.isEmpty(fragmentName)) {
                    return mAutoTrackIgnoredFragments.contains(fragmentName.hashCode());
                }
            }
        } catch (Exception e) {
            Log.i(TAG,"isFragmentAutoTrackAppViewScreen:" + e.getMessage());
        }
		
		return false;
	}
}
