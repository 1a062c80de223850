/*
 * Periodically checks one wrapper's WebView and re-injects the automation script when it has gone
 * missing. Once a page is loaded and more than 1500 ms have passed since the last signal, an
 * uninjected page enables AutomationHost and triggers a refresh, while a more recent signal
 * disables AutomationHost instead.
 */
package com.garsavio.android.webscript;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.webview.WebViewHelper;
import com.garsavio.util.DebugLog;
import com.garsavio.util.PeriodicTask;

class InjectionWatcher extends PeriodicTask {
	final WebViewWrapper wrapper;
	
	InjectionWatcher(WebViewWrapper wrapperArg, long timeoutValue) {
		super(timeoutValue);
		wrapper = wrapperArg;
	}

	@Override
	public void check() {
		if (WebViewHelper.getUrl(wrapper.webView) != null) {
			long timeDiff = System.currentTimeMillis() - wrapper.lastSignalTime;
			if (timeDiff > 1500) {
				if (!wrapper.isInjected()) {
					AutomationHost.enabled = true;
					DebugLog.logThreadInfo("Injection watcher triggering update. Last signal " + timeDiff + " ago." ,this, 6);
					wrapper.refresh();

				} else {

					DebugLog.logThreadInfo("Warning: Injection watcher no update needed but last signal " + timeDiff + " ago."  ,this, 6);
				}
			} else {
				/*
				 * An injection signal arrived within the last 1500ms.
				 */
				AutomationHost.enabled = false;
			}
		}
		// Reschedules on every run, even before any URL is loaded.
		wrapper.injectionWatcher.schedule();
	}
}
