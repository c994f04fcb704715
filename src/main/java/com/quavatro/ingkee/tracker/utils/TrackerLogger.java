/*
 * Forwards tracker messages to Android's Log under one fixed tag at info, debug, verbose, warning
 * and error levels. Each call first asks the Trackers singleton for its current TrackerConfig. It
 * prints only when that config exists and reports itself debuggable; otherwise the message is
 * dropped.
 */
package com.quavatro.ingkee.tracker.utils;

import android.util.Log;

import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

public class TrackerLogger
{
    /**
     * 日志打印TAG
     */
    private static final String TAG = "IKTracker";

	public static void i(final String msg) {
		final TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        // The config is fetched on every call, so a change in debuggability applies to the next
        // message, and a null config suppresses output.
        if (trackerConfig==null||!trackerConfig.isDebuggable())return;
		Log.i(TrackerLogger.TAG, msg);
	}

	public static void d(final String msg) {
		final TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig==null||!trackerConfig.isDebuggable())return;
		Log.d(TrackerLogger.TAG, msg);
	}

	public static void v(final String msg) {
		final TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig==null||!trackerConfig.isDebuggable())return;
		Log.v(TrackerLogger.TAG, msg);
	}

	public static void w(final String msg) {
		final TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig==null||!trackerConfig.isDebuggable())return;
		Log.w(TrackerLogger.TAG, msg);
	}

	public static void e(final String msg) {
		final TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
        if (trackerConfig==null||!trackerConfig.isDebuggable())return;
		Log.e(TrackerLogger.TAG, msg);
	}
}
