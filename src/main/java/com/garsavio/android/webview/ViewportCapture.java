/*
 * Captures a web view's zoom scale and scroll offsets into a ViewportState, either run directly or
 * posted to the view through ViewPostTask.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

import com.garsavio.util.ViewPostTask;

class ViewportCapture extends ViewPostTask implements Runnable {
	WebView view;
	ViewportState state = new ViewportState();
	
	public ViewportCapture(WebView view) {
		this.view = view;
	}
	
	public static ViewportState captureViewport(WebView view) {
		ViewportCapture capture = new ViewportCapture(view);
		// This runs on the calling thread; WebViewHelper calls it only on the main thread.
		capture.run();
		return capture.getResult();
	}
	
	public ViewportState getResult() {
		return state;
	}

	@Override
	public void run() {
		state.scale = view.getScale();
		state.scrollX = view.getScrollX();
		state.scrollY = view.getScrollY();
		super.finish();
	}
}
