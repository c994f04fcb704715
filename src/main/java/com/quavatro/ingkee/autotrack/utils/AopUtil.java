package com.quavatro.ingkee.autotrack.utils;

import android.app.Activity;
import android.view.View;

import com.quavatro.ingkee.autotrack.R;

import java.lang.reflect.Method;

public class AopUtil {

    /**
     * @return View是否被设置为忽略采集(见AutoTrackApi.ignoreView)
     */
    public static boolean isViewIgnored(View view) {
        return view != null && "1".equals(view.getTag(R.id.auto_track_tag_view_ignored));
    }

    /**
     * @return Fragment(任一实现)所在的Activity, 取不到时为null
     */
    public static Activity getActivityFromFragment(Object fragment) {
        if (fragment == null) {
            return null;
        }
        try {
            Method getActivity = fragment.getClass().getMethod("getActivity");
            Object activity = getActivity.invoke(fragment);
            return activity instanceof Activity ? (Activity) activity : null;
        } catch (Exception e) {
            return null;
        }
    }
}
