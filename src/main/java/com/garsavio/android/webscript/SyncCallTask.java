/*
 * Re-registers the "garsavio" JavaScript interface on the view and loads a page URL or a
 * "javascript:" script, skipping the load while the view has no URL, then calls finish.
 */
package com.garsavio.android.webscript;

import android.webkit.WebView;

import com.garsavio.util.ViewPostTask;

public class SyncCallTask extends ViewPostTask implements Runnable {
	final WebViewWrapper wrapper;
	boolean finished2 = false;
	boolean paused = false;

	String url;

	WebView view;

	public SyncCallTask(WebViewWrapper wrapperArg, WebView wv, String url) {
		wrapper = wrapperArg;
		this.url = url;
		this.view = wv;
	}

	@Override
	public void run() {

		view.addJavascriptInterface(wrapper.jsInterface, "garsavio");
		if (view.getUrl() != null) {
			view.loadUrl(url);
		}
		finish();
	}

}
