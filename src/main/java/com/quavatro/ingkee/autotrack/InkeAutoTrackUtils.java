/*
 * Click-throttling helpers that report whether a callback repeats too soon after the previous one,
 * keyed either by listener hash code in a static map or by a timestamp string kept in the view's
 * tag.
 */
package com.quavatro.ingkee.autotrack;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class InkeAutoTrackUtils {

    public static HashMap<Integer, Long> eventTimestamp = new HashMap<>();
    private static final long HALF_SECOND = 500;
    private static final long TREE_HUNDRED_MS = 300;

    /**
     * 防抖动 500ms内的重复回调过滤掉
     */
    public static boolean isDeBounceTrack(Object listener) {
        long nowTime = System.currentTimeMillis();
        // Listeners with equal hash codes share one slot, and the time is stored even when
        // filtered, so repeats every 400 ms stay filtered.
        Long historyTime = eventTimestamp.get(listener.hashCode());
        boolean deBounceTrack = historyTime != null && (nowTime - historyTime < HALF_SECOND);
        eventTimestamp.put(listener.hashCode(), nowTime);
        return deBounceTrack;
    }

    public static boolean isDoubleClick(View view) {
        if (null == view) {
            return false;
        }
        try {
            long nowTime = System.currentTimeMillis();
            Object timestamp = view.getTag(R.id.auto_track_tag_view_onclick_timestamp);
            // At 1000 then 1200 ms the second call returns true and the stored time stays 1000; a
            // non-String tag throws, is logged, and yields false.
            boolean deBounceTrack = !TextUtils.isEmpty((String) timestamp) && (nowTime - Long.parseLong((String) timestamp) < TREE_HUNDRED_MS);
            if (deBounceTrack) {
                return true;
            }
            view.setTag(R.id.auto_track_tag_view_onclick_timestamp, String.valueOf(nowTime));
        } catch (Exception e) {
            Log.i("AutoTrack", "isDoubleClick:" + e.getMessage());
        }
        return false;
    }

}
