/*
 * Helpers for auto-tracking that recognise fragment objects and build identifying keys for them.
 * Fragment classes are looked up by name through reflection, so the code runs whether or not a
 * given fragment library is on the classpath.
 */
package com.quavatro.ingkee.autotrack;

import android.app.Activity;

import com.quavatro.ingkee.autotrack.utils.AopUtil;

import java.util.Locale;

public final class AutoTrackDataUtils {

	/**
	 * 获取fragment的全路径
	 * @param fragment
	 * @return
	 */
	public static String generateFragmentKey(Object fragment) {
		Activity activity = AopUtil.getActivityFromFragment(fragment);
		// For example, a fragment hosted by MainActivity gets "com.example.MainActivity|" followed
		// by its toString text, while one without an activity keeps its toString text alone.
		String key = fragment.toString();

		if (activity != null) {
			key = String.format(Locale.CHINA, "%s|%s", activity.getClass().getCanonicalName(), key);
		}

		return key;
	}

	/**
	 * 判断是否是Fragment
	 * @param fragment
	 * @return
	 */
	public static boolean isFragment(Object fragment) {
		// A null argument is never a fragment.
		if (fragment == null) {
			return false;
		}

		Class<?> cFragment = null;
		Class<?> cFragmentV4 = null;
		Class<?> cAndroidXFragment = null;
		try {
			// Each lookup has its own try, so a missing class only leaves that reference null and
			// the other lookups still run.
			cFragment = Class.forName("android.app.Fragment");
		} catch (Exception ignored) {
		}
		try {
			cFragmentV4 = Class.forName("androidx.fragment.app.Fragment");
		} catch (Exception ignored) {
		}
		try {
			cAndroidXFragment = Class.forName("androidx.fragment.app.Fragment");
		} catch (Exception ignored) {
		}

		// With no fragment class loadable, nothing can match.
		if (cFragmentV4 == null && cAndroidXFragment == null && cFragment == null) {
			return false;
		}

		try {
			if (cFragmentV4 != null && cFragmentV4.isInstance(fragment)) {
				return true;
			} else if (cAndroidXFragment != null && cAndroidXFragment.isInstance(fragment)) {
				return true;
			} else if (cFragment == null || !cFragment.isInstance(fragment)) {
				return false;
			}

			return true;
		} catch (Exception ignored) {

		}

		return false;
	}

	/**
	 * 是否是glide 创建的透明Fragment
	 *
	 * @param fragment androidx.fragment.app.Fragment
	 * @return
	 */
	public static boolean isGlideFragment(Object fragment) {
		// Only this exact class name matches, so subclasses are not detected. The argument must be
		// non-null.
		String canonicalName = fragment.getClass().getCanonicalName();
		return "com.bumptech.glide.manager.SupportRequestManagerFragment".equals(canonicalName);
	}

}
