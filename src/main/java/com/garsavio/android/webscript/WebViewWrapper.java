/*
 * Drives one WebView for automation. Construction enables JavaScript, turns off caching, registers
 * the "garsavio" interface, reloads the page and starts InjectionWatcher. Scripts that need a
 * reply go through evaluateSyncWithTimeout, which posts a SyncCallTask and polls the shared
 * ScriptResult, while page loads and fire-and-forget scripts go through onResult. Most element
 * operations first wait on updateTimer for the injected script, and clicks map page rectangles
 * into view coordinates before injecting a press.
 */
package com.garsavio.android.webscript;

import android.a.InputInjector;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.webview.UrlCallback;
import com.garsavio.android.webview.ViewportState;
import com.garsavio.android.webview.WebViewHelper;
import com.garsavio.util.ConditionWaiter;
import com.garsavio.util.DebugLog;
import com.garsavio.util.DelayTimer;
import com.garsavio.util.PeriodicTask;
import com.garsavio.util.ThreadUtil;
import com.garsavio.util.ViewPostTask;

public class WebViewWrapper implements UrlCallback {
	/**
	 * Time of the last refresh that passed the guard; refresh skips any call within 3000 ms of it.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Read by InjectionWatcher to judge how long ago the page last signalled.
	 */
	long lastSignalTime = 0;
	String state = "invalid";
	String pageSource;
	private String storedUrl = "";
	private final Object syncLock = new Object();

	WebView webView;
	ScriptResult jsInterface = new ScriptResult(this);
	/**
	 * Started after ensureVisible scrolls, and waited on in clickOnElement before bounds are
	 * measured.
	 */
	private DelayTimer throttle = new DelayTimer(1500);
	private ConditionWaiter updateTimer = new UpdateTimer(this, 5000);
	PeriodicTask injectionWatcher = new InjectionWatcher(this, 1500);
	
	public WebViewWrapper(WebView wrappedWebView) {
		configure(wrappedWebView);
		DebugLog.logThreadInfo("WebViewWrapper created.", this, 6);
	}

	private void configure(WebView wrappedWebView) {
		webView = wrappedWebView;
		WebSettings settings = wrappedWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setDomStorageEnabled(true);
		settings.setSaveFormData(false);
		wrappedWebView.clearCache(true);
		// The interface is registered before the reload so that the reloaded page can see it, and
		// SyncCallTask registers it again before each load.
		wrappedWebView.addJavascriptInterface(jsInterface, "garsavio");
		wrappedWebView.reload();
		this.injectionWatcher.schedule();
	}

	private void clickAt(Bounds e, String control, int button) {

		Bounds webBounds = getWebViewBounds();
		int[] pos = ElementGeometry.getCenter(ElementGeometry.touchRectAt(e, control), control);
		int x = (int) webBounds.x + pos[0];
		int y = pos[1] + (int) webBounds.y;
		// Clamps a point past the right edge to 15 px inside it; with x 0 and width 400, a
		// computed 420 becomes 385.
		if (x >= webBounds.x + webBounds.width) {
			x = (int) (webBounds.x + webBounds.width - 15);
		}
		System.out.println("WebView click on " + x + "/" + y);
		InputInjector.press(x, y, button);
	}

	final boolean isInjected() {
		return "true".equals(evaluateSync(AutomationScripts.isInjected(), null));
	}

	private String currentUrl() {
		return ThreadUtil.isMainThread() ? webView.getUrl() : WebViewHelper.getUrl(webView);
	}

	protected Bounds getBounds(int elementId) {
		String bounds = evaluateSync(AutomationScripts.getAbsoluteRect(elementId), "0;0;0;0");
		ViewportState state = getScale();

		// The script answers left;top;right;bottom, and each value is scaled and then shifted by
		// the scroll offset. With "10;20;110;70", scale 2 and scrollY 30, the result is x 20, y
		// 10, width 200, height 100.
		String[] splitted = bounds.split(";");
		float left = Float.parseFloat(splitted[0]) * state.scale;
		float top = Float.parseFloat(splitted[1]) * state.scale;
		float right = Float.parseFloat(splitted[2]) * state.scale;
		float bottom = Float.parseFloat(splitted[3]) * state.scale;

		return new Bounds(left - state.scrollX, top - state.scrollY, right - left, bottom - top);
	}

	/**
	 * Like the other waiting getters, this logs any failure and returns the exception message in
	 * place of the value.
	 */
	public Object getStyle(int id, String name) {
		String result = "";
		try {
			updateTimer.waitWithTimeout();
			System.out.println("GetStyle: " + name);
			result = evaluateSync(AutomationScripts.getStyle(id, name), "");
		} catch (Exception e) {
			DebugLog.logException(e);
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Returns an empty string on success and discards the script's reply.
	 */
	public Object setStyle(int id, String name, String value) {
		String result = "";
		try {
			updateTimer.waitWithTimeout();
			System.out.println("SetStyle: " + name + " = " + value);
			evaluateSync(AutomationScripts.setStyle(id, name, value), "");
		} catch (Exception e) {
			DebugLog.logException(e);
			result = e.getMessage();
		}
		return result;
	}

	public String getState() {
		return state;
	}

	public String evaluateSync(String script, String timeoutResult) {
		return evaluateSyncWithTimeout(script, timeoutResult, 5000);
	}

	public String evaluateSyncWithTimeout(String script, String timeoutResult, int timeout) {
		String result = "";
		// The lock serialises sync calls because they share one result slot in jsInterface. That
		// slot is cleared first, so a reply from an earlier call cannot be returned.
		synchronized (syncLock) {
			DebugLog.logThreadInfo("Sync call started.", this, 6);
			long timeStart = System.currentTimeMillis();
			jsInterface.clearResult();
			SyncCallTask task = new SyncCallTask(this, webView, script);
			ViewPostTask.post(webView, task);

			// poll until the JavaScript interface reports a result or the timeout elapses
			long timeDiff = timeStart;
			// timeDiff starts at timeStart, so the loop is entered whenever no result is ready
			// yet, and it rechecks every 30 ms.
			while (!jsInterface.hasResult() && timeDiff - timeStart < timeout) {
				ThreadUtil.sleep(30);
				timeDiff = System.currentTimeMillis();
			}
			// When the elapsed time reaches the timeout, the caller's fallback is returned: for
			// example null from isInjected, which then counts as not injected, or "0;0;0;0" from
			// getBounds.
			if (timeDiff - timeStart >= timeout) {
				DebugLog.logThreadInfo("Timeout sync call " + (timeDiff - timeStart) + "ms", this, 6);
				result = timeoutResult;
			} else {
				DebugLog.logThreadInfo("Sync call " + (timeDiff - timeStart) + "ms", this, 6);
				result = jsInterface.getResult();
			}
		}
		return result;
	}

	public void highlight(int elementId, int timeMs) {
		try {
			updateTimer.waitWithTimeout();
			System.out.println("Highlight " + elementId);
			WebViewHelper.runInBackground(this, elementId, timeMs);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public void clickOnElement(int id, String control, int button) {
		updateTimer.waitWithTimeout();

		// Waits out any delay remaining from a preceding ensureVisible before the bounds are read.
		throttle.waitRemaining();
		Bounds bounds = getBounds(id);
		clickAt(bounds, control, button);
	}

	public void setValue(int id, String name, Object value) {
		try {

			String v = value.toString();
			if ("tagvalue".equals(name.toLowerCase())) {
				name = "value";
			}
			if ("pageurl".equals(name.toLowerCase())) {
				System.out.println("Load Page: " + value.toString());
				if (!v.contains("://"))
					v = "http://" + v;
				// Page loads skip the injection wait and are sent without waiting for a reply.
				onResult(v);
			} else {
				updateTimer.waitWithTimeout();
				System.out.println("Set Value: " + name + " = " + value.toString());

				onResult(AutomationScripts.setElementAttribute(id, name, value.toString()));

			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public void onResult(final String url) {

		// Fire-and-forget: unlike evaluateSync, this neither clears nor polls jsInterface, so the
		// script's reply is not read.
		SyncCallTask task = new SyncCallTask(this, webView, url);
		ViewPostTask.post(webView, task);
	}

	public String executeScript(String pars) {
		String result;
		try {
			updateTimer.waitWithTimeout();
			System.out.println("ExecuteScript: " + pars);
			result = evaluateSync(AutomationScripts.callScript(pars), "");
		} catch (Exception e) {
			DebugLog.logException(e);
			result = e.getMessage();
		}
		return result;
	}

	public void refresh() {
		if (System.currentTimeMillis() - lastRefreshTime <= 3000 || WebViewHelper.getUrl(webView) == null) {
			return;
		}
		String script = AutomationScripts.buildInjectionScript();
		// Set before the sync call, which can take up to 5000 ms, so refreshes that arrive while
		// it runs are skipped too.
		lastRefreshTime = System.currentTimeMillis();
		String newPageSource = evaluateSync(script, null);
		// A timed-out injection keeps the previous source, so state stays complete once any source
		// has been captured.
		pageSource = newPageSource != null ? newPageSource : pageSource;

		state = pageSource != null ? "complete" : "invalid";
		storedUrl = currentUrl();
	}

	public void ensureVisible(int id) {
		try {

			updateTimer.waitWithTimeout();
			System.out.println("EnsureVisible:" + id);

			evaluateSync(AutomationScripts.scrollElementIntoView(id), "");

			Thread.sleep(500);
			ViewportState state = getScale();

			// Scroll offsets are divided by scale, back to the units that getBounds multiplies, so
			// scrollX 300 at scale 1.5 passes 200.
			onResult(AutomationScripts.scrollToRightIfNeeded(id, (int) ((state.scrollX) / state.scale),
					(int) ((state.scrollY) / state.scale)));
			throttle.start();
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public String getPageSource() {
		return pageSource;
	}

	public void jsClick(int id) {
		System.out.println("WebView js click on element with id " + id);
		onResult(AutomationScripts.clickElement(id));

	}

	public Bounds getWebViewBounds() {
		Bounds bounds = null;
		// Registry bounds give the view's screen position. The fallback has origin 0,0, so clickAt
		// then adds no offset to element coordinates.
		UiElement element = AutomationHost.getElementRegistry().findByView(webView);
		if (element != null) {
			bounds = element.getBounds();
		} else {
			/*
			 * Element not found -> use default values.
			 */
			bounds = new Bounds(0, 0, webView.getWidth(), webView.getHeight());
		}
		return bounds;
	}

	public String getInnerHtml(int id) {
		String innerHtml = "";
		try {
			updateTimer.waitWithTimeout();
			System.out.println("GetInnerHtml:");
			innerHtml = evaluateSync(AutomationScripts.getInnerHtml(id), "");
		} catch (Exception e) {
			DebugLog.logException(e);
			innerHtml = e.getMessage();
		}
		return innerHtml;
	}

	public ViewportState getScale() {

		ViewportState state = WebViewHelper.captureViewport(webView);

		return state;
	}

	public String getStoredUrl() {
		return storedUrl;
	}

	public String getDocumentHtml() {
		String result;
		try {
			updateTimer.waitWithTimeout();
			System.out.println("GetDocumentHtml:");
			result = evaluateSync(AutomationScripts.getHtml(), "");
		} catch (Exception e) {
			DebugLog.logException(e);
			result = e.getMessage();
		}
		return result;
	}
}
