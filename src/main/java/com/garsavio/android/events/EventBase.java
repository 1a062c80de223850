/*
 * Base for recorded events: holds the property set that each subclass fills and sends, starting
 * with a snapshot of the element tree.
 */
package com.garsavio.android.events;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.api.Event;
import com.garsavio.commands.GetElementTree;
import com.garsavio.util.DebugLog;

import java.util.Properties;

public class EventBase implements Event {
	public Properties properties = new Properties();
	
	/**
	 * Runs before every subclass constructor, so Tree reflects the UI at event creation; if
	 * building the tree fails, the key is simply absent.
	 */
	EventBase() {
		GetElementTree tree = new GetElementTree(AutomationHost.getElementTracker());
		try {
			properties.put("Tree", tree.buildTree());
		} catch (Exception e) {
			DebugLog.logException(e);
		}
	}
	
	
	protected void addScreenshot(UiElement element, String attributeName) {
		byte[] image = element.captureData("png", 90, false);
		if(image != null) {
			properties.put(attributeName, image);
		}
	}
}
