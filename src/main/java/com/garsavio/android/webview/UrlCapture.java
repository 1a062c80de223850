/*
 * Reads a web view's current URL as a task posted to the view and stores it for getResult;
 * WebViewHelper.getUrl posts it and waits before reading the result.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

import com.garsavio.util.ViewPostTask;

class UrlCapture extends ViewPostTask implements Runnable {
	WebView view;
	String url = null;
	
	public UrlCapture(WebView view) {
		this.view = view;
	}
	
	public String getResult() {
		return url;
	}

	@Override
	public void run() {
		url = view.getUrl();
		super.finish();
	}
}
