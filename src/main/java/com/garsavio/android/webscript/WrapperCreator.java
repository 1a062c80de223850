/*
 * Posted by WebViewRegistry.ensureWrapper, this builds the wrapper, which configures and reloads
 * the view, and registers it under the registry lock.
 */
package com.garsavio.android.webscript;

import android.webkit.WebView;

class WrapperCreator implements Runnable {
	WebViewWrapper wrapper = null;
	WebView webView;

	public WrapperCreator(WebView webView) {
		super();
		this.webView = webView;
	}

	@Override
	public void run() {
		synchronized (WebViewRegistry.lock) {
			wrapper = new WebViewWrapper(webView);
			WebViewRegistry.wrappers.put(System.identityHashCode(webView), wrapper);
		}
	}
}
