/*
 * Passes a frame id and an index to the highlight method of the WebViewWrapper registered for an
 * element's WebView, returning null and logging no replay.
 */
package com.garsavio.commands;

import android.webkit.WebView;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.android.webscript.WebViewWrapper;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class WebViewScroll extends AbstractMethod implements Command {
	private ElementLocator registry;
	
	public WebViewScroll(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, Integer.class, Integer.class);
	}
	
	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		
		int elementId = (Integer) arguments.get(0);
		int frameId = (Integer) arguments.get(1);
		int index = (Integer) arguments.get(2);
		UiElement element = registry.findById(elementId);
		
		// Frame ids of 0 or more are rejected with the not-found message, so only negative frame
		// ids reach the wrapper.
		if ((frameId >= 0) || (element == null)) {
			EventLogger.logError(getName() + ": Could not find element!");	
			return null;
		}
		
		// The view must be a WebView or the cast throws; when no wrapper is registered, no call is
		// made.
		final WebView webView = (WebView) element.getView();
		WebViewWrapper webWrap = WebViewRegistry.getWrapper(webView);

		if (webWrap != null) {
			webWrap.highlight(frameId, index);
		}
		
		return null;		
	}

}
