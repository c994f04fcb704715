/*
 * Static entry points, called from instrumented UI code, that record user interactions. Fragment
 * and dialog callbacks are handed to FragmentTracker and DialogTracker. Most click-style callbacks
 * drop null, ignored or repeated clicks, then funnel into track, which passes the view to the
 * click interceptor manager of the TrackIntegrator singleton. Wherever both filters run, the
 * ignore check comes before the double-click check, so ignored views never reach the double-click
 * check.
 */
package com.quavatro.ingkee.autotrack;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.quavatro.ingkee.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.ingkee.autotrack.utils.AopUtil;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.autotrack.utils.ViewUtil;
import com.quavatro.ingkee.autotrack.utils.WindowHelper;

public class ASMTracker {
	public static final String TAG = "ASMTracker";

	public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
		FragmentTracker.onFragmentViewCreated(fragment, view, savedInstanceState);
	}

	//---------------------------- 代码埋点动作 ------------------------------------------
	public static void track(View view) {
		Log.i(TAG, "track:" + view);
		// Every recorded interaction ends here: the view is logged and then handed to the click
		// interceptor manager.
		TrackIntegrator.getInstance().getClickInterceptorManager().handleOnClick(view);
	}

	//---------------------------- Dialog ------------------------------------------------

	public static void trackDialog(DialogInterface dialogInterface, int paramInt) {
		// Dialog button clicks are only logged; nothing is forwarded to track.
		AutoTrackLogger.i(TAG, "-------trackDialog dialogInterface 埋点------" + dialogInterface);
	}

	public static void trackDialogDismiss(Object object) {
		DialogTracker.trackDialogDismiss(object);
	}

	public static void trackDialogShow(Object object) {
		DialogTracker.trackDialogShow(object);
	}

	//---------------------------- ExpandableListView ------------------------------------------------

	public static void trackExpandableListViewOnChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition) {
		AutoTrackLogger.i(TAG, "-------itemClick埋点------");
		// Child clicks also require the list to have a context before the filters run.
		if (listView == null || view == null) {
			return;
		}
		Context context = listView.getContext();
		if (context == null) {
			return;
		}

		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(listView)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}

		track(view);
	}

	public static void trackExpandableListViewOnGroupClick(ExpandableListView listView, View view, int groupPosition) {
		if (listView == null || view == null) {
			return;
		}

		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(listView)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}

		AutoTrackLogger.i(TAG, "-------itemClick埋点------");
		track(view);
	}

	//---------------------------- Fragment ------------------------------------------------

	public static void trackFragmentPause(Object fragment) {
		FragmentTracker.trackFragmentPause(fragment);
	}

	public static void trackFragmentResume(Object fragment) {
		FragmentTracker.trackFragmentResume(fragment);
	}

	//---------------------------- ListView ------------------------------------------------
	public static void trackListView(AdapterView<?> adapterView, View view, int position) {
		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(adapterView)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}

		track(view);
		AutoTrackLogger.i(TAG, "-------itemClick埋点------");
	}

	//---------------------------- MenuItem ------------------------------------------------

	public static void trackMenuItem(MenuItem item) {
		// Delegates with a null owner; the two-argument form does not use the owner argument.
		trackMenuItem(null, item);
	}

	public static void trackMenuItem(Object obj, MenuItem menuItem) {
		AutoTrackLogger.i(TAG, "-------trackMenuItem menuItem 埋点------" + menuItem);
		if (menuItem == null) return;

		try {
			// 是否去抖点击
			if (InkeAutoTrackUtils.isDeBounceTrack(menuItem)) {
				return;
			}

			// The view that hosted the clicked menu item is looked up; when none is found, nothing
			// is tracked.
			View hostView = WindowHelper.getClickView(menuItem);
			if (hostView != null) {
				track(hostView);
			}

		} catch (Exception e) {
			AutoTrackLogger.printStackTrace(e);
		}
	}

	//---------------------------- Fragment ------------------------------------------------

	public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
		FragmentTracker.trackOnHiddenChanged(fragment, hidden);
	}

	//---------------------------- RadioButton ------------------------------------------------

	public static void trackRadioButton(CompoundButton button, boolean isChecked) {
		AutoTrackLogger.i(TAG, "-------trackRadioButton onCheckedChange埋点------" + isChecked);
		// Only a change to checked is tracked, so unchecking a radio button records nothing.
		if (button == null || !isChecked) {
			return;
		}

		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(button)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(button)) {
			return;
		}

		track(button);
	}

	public static void trackRadioGroup(RadioGroup group, int checkedId) {
		View view = group.findViewById(checkedId);
		// Only a pressed child counts, which skips checks made from code rather than by touch. The
		// filters run on the child, but the group is what gets tracked.
		if (view == null || !view.isPressed()) {
			return;
		}
		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(view)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}
		AutoTrackLogger.i(TAG, "-------trackRadioGroup onCheckedChange埋点------" + view.isPressed());
		track(group);
	}

	public static void trackSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
		FragmentTracker.trackSetUserVisibleHint(fragment, isVisibleToUser);
	}

	//---------------------------- TabLayout ------------------------------------------------
	public static void trackTabLayoutSelected(Object object, Object tab) {
	}

	//---------------------------- TabHost ------------------------------------------------

	public static void trackTabHost(String tabName) {
		AutoTrackLogger.i(TAG, "-------trackTabHost tabName 埋点------" + tabName);
		// The tab view is resolved from its name; no match ends tracking.
		View view = WindowHelper.getClickView(tabName);
		if (view == null) {
			return;
		}

		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(view)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}

		track(view);
	}

	//---------------------------- View ------------------------------------------------

	public static void trackViewOnClick(View view) {
		// The pressed state is read at call time and passed on. A null view gives false, and the
		// overload returns at once.
		trackViewOnClick(view, view != null && view.isPressed());
	}

	/**
	 * 长按事件采集
	 */
	public static void trackViewOnLongClick(View view) {
		// Long clicks use the same ignore and double-click filters as clicks, but skip the
		// isTrackEvent check.
		if (view == null) return;
		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(view)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}
		track(view);
	}

	public static void trackViewOnClick(View view, boolean isPressed) {
		if (view == null) return;
		// 过滤被忽略的View事件
		if (AopUtil.isViewIgnored(view)) {
			return;
		}

		if (InkeAutoTrackUtils.isDoubleClick(view)) {
			return;
		}

		// Last filter: ViewUtil decides, from the view and its pressed flag, whether this click is
		// a trackable event.
		if (!ViewUtil.isTrackEvent(view, isPressed)) {
			return;
		}

		track(view);
	}
}
