/*
 * Hands the callback two results in order, the highlight script for elementId and then the
 * clear-all script, with the running thread asleep for timeMs in between.
 */
package com.garsavio.android.webview;

import com.garsavio.android.webscript.AutomationScripts;
import com.garsavio.util.ThreadUtil;

/**
 * Highlights one DOM element for the given time, then removes every highlight.
 */
class BackgroundTask implements Runnable {
	private final UrlCallback callback;
	private final int elementId;
	private final int timeMs;

	BackgroundTask(UrlCallback callback, int elementId, int timeMs) {
		this.callback = callback;
		this.elementId = elementId;
		this.timeMs = timeMs;
	}

	@Override
	public void run() {
		callback.onResult(AutomationScripts.highlightElement(elementId));
		// Blocks whichever thread calls run for the whole wait.
		ThreadUtil.sleep(timeMs);
		callback.onResult(AutomationScripts.unHighlightAll());
	}
}
