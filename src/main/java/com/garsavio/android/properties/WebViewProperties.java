/*
 * Builds the property set reported for a web view from the page state its registered wrapper
 * holds. Any other widget, or a web view with no wrapper or no page source yet, yields an empty
 * Properties.
 */
package com.garsavio.android.properties;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.android.webscript.WebViewWrapper;
import com.garsavio.android.webview.ViewportState;

import java.util.Properties;

//! Property adapter for web view.
public class WebViewProperties implements PropertyAdapter {
	@Override
	public Properties getProperties(View widget) {
		Properties properties = new Properties();
		
		if (widget instanceof WebView) {
			WebViewWrapper webViewWrapper = WebViewRegistry.getWrapper((WebView) widget);
			
			// Page source gates every other key, so a page that has not reported its source
			// exposes nothing.
			if (webViewWrapper != null && webViewWrapper.getPageSource() != null) {
				properties.put("RxDom", webViewWrapper.getPageSource());
				
				ViewportState viewportState = webViewWrapper.getScale();
				String pageUrl = webViewWrapper.getStoredUrl();
				// A null stored URL is reported as an empty string.
				pageUrl = pageUrl == null ? "" : pageUrl;
				
				// Scroll offsets are truncated to whole pixels, e.g. 12.9 becomes 12.
				properties.put("ScrollX", (int) viewportState.scrollX);
				properties.put("ScrollY", (int) viewportState.scrollY);
				properties.put("Scale", viewportState.scale);
				properties.put("PageUrl", pageUrl);
				properties.put("BrowserName", "Sample Android Browser");
				// Reports the running platform level, e.g. "Android API 28" on API level 28.
				properties.put("BrowserVersion", "Android API " + Build.VERSION.SDK_INT);
				properties.put("FullScreen", "false");
				properties.put("State", webViewWrapper.getState());
			}
		}
		
		return properties;
	}
}
