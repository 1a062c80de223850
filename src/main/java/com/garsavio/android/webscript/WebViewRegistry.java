/*
 * Keeps one WebViewWrapper per WebView in a static map keyed by the view's identity hash code.
 * ensureWrapper posts a WrapperCreator to the view, and that task later builds and stores the
 * wrapper under the shared lock, so getWrapper returns null until the posted task has run.
 */
package com.garsavio.android.webscript;

import android.webkit.WebView;

import com.garsavio.android.util.InstrumentationSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewRegistry {
	static Map wrappers = new HashMap();
	static final Object lock = new Object();

	public static void ensureWrapper(WebView webView) {
		if (isEnabled() && (!wrappers.containsKey(System.identityHashCode(webView)))) {
			webView.post(new WrapperCreator(webView));
		}
	}

	public static boolean isEnabled() {
		return InstrumentationSettings.isWebTestingEnabled();
	}

	public static WebViewWrapper getWrapper(WebView view) {

		synchronized (WebViewRegistry.lock) {
			WebViewWrapper result = wrappers.containsKey(System.identityHashCode(view)) ? (WebViewWrapper) wrappers
					.get(System.identityHashCode(view)) : null;
			return result;
		}
	}

	public static void refreshAll() {
		// Iterates over a copy of the values, so wrappers added in the meantime cannot disturb the
		// loop.
		for (Iterator iterator = new ArrayList(wrappers.values()).iterator(); iterator.hasNext();) {
			WebViewWrapper wrapper = (WebViewWrapper) iterator.next();
			wrapper.refresh();
		}
	}

	public static void clear() {
		synchronized (lock) {
			wrappers.clear();
		}
	}

}
