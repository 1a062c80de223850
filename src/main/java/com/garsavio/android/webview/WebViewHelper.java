/*
 * Reads web view state, the viewport and the URL, on the view's thread, and starts background URL
 * tasks on daemon threads.
 */
package com.garsavio.android.webview;

import android.webkit.WebView;

import com.garsavio.util.ThreadUtil;
import com.garsavio.util.ViewPostTask;

public class WebViewHelper {
	public static ViewportState captureViewport(WebView view) {
		// On the main thread the capture runs inline; from any other thread it is posted to the
		// view and the caller waits for it.
		if (ThreadUtil.isMainThread()) {
			return ViewportCapture.captureViewport(view);
		}
		else {
			ViewportCapture capture = new ViewportCapture(view);
			ViewPostTask.postAndWait(view, capture);
			return capture.getResult();
		}
	}

	public static void runInBackground(UrlCallback callback, int depth, int timeoutMs) {
		BackgroundTask task = new BackgroundTask(callback, depth, timeoutMs);
		Thread thread = new Thread(task);
		// A daemon thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	public static String getUrl(WebView view) {
	    UrlCapture capture = new UrlCapture(view);
	    ViewPostTask.postAndWait(view, capture);
	    return capture.getResult();
	}
}
