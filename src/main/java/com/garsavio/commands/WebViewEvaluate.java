/*
 * Asks the WebViewWrapper of an element to click the element at idPath, passing waitTime. That
 * value is the optional fifth argument or, when waitForLoad is set and none was sent,
 * longPressMillis. It returns null in every case and logs no replay.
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

public class WebViewEvaluate extends AbstractMethod implements Command {
	private ElementLocator registry;

	public WebViewEvaluate(ElementLocator registry) {
		this.registry = registry;
		setArgumentTypes(Integer.class, Integer.class, String.class,
				Boolean.class);
	}
	
	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		
		int elementId = (Integer) arguments.get(0);
		int frameId = (Integer) arguments.get(1);
		String idPath = (String) arguments.get(2);
		boolean waitForLoad = (Boolean) arguments.get(3);
		int waitTime = (Integer) getArgumentOrDefault(arguments, 4, 0);
		UiElement element = registry.findById(elementId);
		
		if (waitForLoad && waitTime == 0) {
			waitTime = android.a.InputInjector.longPressMillis();
		}
		
		// Only a negative frameId with a found element gets past this check; any frameId of 0 or
		// more is reported with the same not-found message.
		if ((frameId >= 0) || (element == null)) {
			EventLogger.logError(getName() + ": Could not find element!");	
			return null;
		}
		
		// The element's view must be a WebView or the cast throws; a view without a registered
		// wrapper is skipped without an error.
		final WebView webView = (WebView) element.getView();
		WebViewWrapper webWrap = WebViewRegistry.getWrapper(webView);

		if (webWrap != null) {
			webWrap.clickOnElement(frameId, idPath, waitTime);
		}
		
		return null;
	}
}
