/*
 * Reads and replaces the click listener stored inside an Android View through reflection, without
 * calling the view's own setter. The constructor looks up the reflected fields once, and the API
 * level picks the set: API 14 and up reaches the listener through View.mListenerInfo and its
 * View$ListenerInfo.mOnClickListener, older versions use View.mOnClickListener directly.
 * getOnClickListener and setOnClickListener make the same API check and pass to the matching
 * private pair. Lookup or access failures are logged and leave fields null, so those calls return
 * null or do nothing.
 */
package com.quavatro.ingkee.autotrack.monitor.biz;

import android.os.Build;
import android.view.View;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.reflect.Field;

public class TrackReflector {

    /**
     * Filled on the first getInstance call; the constructor stays public, so separately built
     * instances can also exist.
     */
    public static TrackReflector INSTANCE;

    public Class<?> mClassView = null;
    /**
     * Filled only below API 14, where View holds the click listener itself; stays null on newer
     * versions.
     */
    public Field mFieldView_mOnClickListener = null;
    /**
     * Filled on API 14 and up: the View field whose value is the ListenerInfo object holding the
     * view's listeners.
     */
    public Field mFieldView_mListenerInfo = null;
    public Class<?> mClassViewListenerInfo = null;
    public Field mFieldViewListenerInfo_mOnClickListener = null;

    public TrackReflector() {

        // If this lookup fails, mClassView stays null and every block below is skipped, leaving
        // all fields null.
        try {
            mClassView = Class.forName("android.view.View");

        } catch (ClassCastException e) {
            AutoTrackLogger.e("Class of view cast exception.");

        } catch (ClassNotFoundException e) {
            AutoTrackLogger.e("Class Not Found.");
        }


        // This check must match the one in getOnClickListener and setOnClickListener, because each
        // path reads only the fields filled in its own branch here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (null != mClassView) {
                try {

                    mFieldView_mListenerInfo = mClassView.getDeclaredField("mListenerInfo");
                    // The field is not public, so it must be made accessible before get or set
                    // works on it.
                    mFieldView_mListenerInfo.setAccessible(true);


                } catch (NoSuchFieldException e) {
                    AutoTrackLogger.e("No Such Field.");
                }
            }

            if (null != mClassView) {
                try {

                    // The nested class is looked up by its binary name, with '$' separating outer
                    // and inner class.
                    mClassViewListenerInfo = Class.forName("android.view.View$ListenerInfo");
                    mFieldViewListenerInfo_mOnClickListener = mClassViewListenerInfo.getDeclaredField("mOnClickListener");
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);

                } catch (NoSuchFieldException e) {
                    AutoTrackLogger.e("No Such Field.");
                } catch (ClassNotFoundException e) {
                    AutoTrackLogger.e("Class Not Found.");
                }
            }

        } else {

            if (null != mClassView) {
                try {
                    mFieldView_mOnClickListener = mClassView.getDeclaredField("mOnClickListener");
                    if (!mFieldView_mOnClickListener.isAccessible()) {
                        mFieldView_mOnClickListener.setAccessible(true);
                    }

                } catch (NoSuchFieldException e) {
                    AutoTrackLogger.e("No Such Field.");
                }

            }
        }


    }

    public static TrackReflector getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new TrackReflector();
        }

        return INSTANCE;
    }

    private View.OnClickListener getOnClickListenerV(View v) {

        // Field lookup failed at construction, so no listener can be read.
        if (null == mFieldView_mOnClickListener)
            return null;

        View.OnClickListener ret = null;
        try {

            ret = (View.OnClickListener) mFieldView_mOnClickListener.get(v);

        } catch (IllegalAccessException e) {
            AutoTrackLogger.e("Illegal Access.");
        }

        return ret;
    }

    private View.OnClickListener getOnClickListenerV14(View v) {

        View.OnClickListener ret = null;

        // Both fields are needed, one to reach the ListenerInfo and one to read from it; if either
        // is missing the result is null.
        if (null == mFieldView_mListenerInfo)
            return ret;
        if (null == mFieldViewListenerInfo_mOnClickListener)
            return ret;

        try {

            Object listenerInfo = mFieldView_mListenerInfo.get(v);
            // A view whose ListenerInfo field is still null gives a null listener rather than an
            // error.
            if (listenerInfo != null) {
                ret = (View.OnClickListener) mFieldViewListenerInfo_mOnClickListener.get(listenerInfo);
            }

        } catch (IllegalAccessException e) {
            AutoTrackLogger.e("Illegal Access.");
        }

        return ret;
    }

    private void setOnClickListenerV(View v, View.OnClickListener l) {
        if (null == mFieldView_mOnClickListener)
            return;

        try {

            if (null != v) {
                // Access is set again before each write, on top of the setting made in the
                // constructor.
                mFieldView_mOnClickListener.setAccessible(true);
                mFieldView_mOnClickListener.set(v, l);
            }

        } catch (IllegalAccessException e) {
            AutoTrackLogger.e("Illegal Access.");
        }

    }

    private void setOnClickListenerV14(View v, View.OnClickListener l) {
        if (null == mFieldView_mListenerInfo)
            return;
        if (null == mFieldViewListenerInfo_mOnClickListener)
            return;

        try {

            if (null != v) {

                Object listenerInfo = mFieldView_mListenerInfo.get(v);
                // If the view has no ListenerInfo object yet, nothing is written, so l is not
                // installed on that view.
                if (listenerInfo != null) {
                    mFieldViewListenerInfo_mOnClickListener.setAccessible(true);
                    mFieldViewListenerInfo_mOnClickListener.set(listenerInfo, l);
                }

            }

        } catch (IllegalAccessException e) {
            AutoTrackLogger.e("Illegal Access.");
        }

    }

    /**
     * Returns null when the reflected fields could not be resolved or the stored listener is
     * absent.
     */
    public View.OnClickListener getOnClickListener(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(v);
        } else {
            return getOnClickListenerV(v);
        }
    }

    public void setOnClickListener(View v, View.OnClickListener l) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            setOnClickListenerV14(v, l);

        } else {

            setOnClickListenerV(v, l);

        }

    }
}
