/*
 * Removes three named JavaScript interfaces from a WebView, only on API levels 11 through 16.
 */
package com.talrivan.akso.webview.utils;

import android.os.Build;
import android.webkit.WebView;

public class WebviewSafeUtil {
	public static void removeSystemJsInterface(WebView webView){
		// The lower bound matters because removeJavascriptInterface only exists from API 11; older
		// devices skip the calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < 17) {
			try {
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				webView.removeJavascriptInterface("accessibility");
				webView.removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable tr) {
				tr.printStackTrace();
			}
		}
	}
	

}
