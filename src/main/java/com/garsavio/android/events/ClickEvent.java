/*
 * Records a click or long click on a UI element and sends it as an EventClick request. The
 * constructor picks the location text, then fills the inherited properties, captures a screenshot
 * and logs the event.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.MessageReader;
import com.garsavio.net.ClientConnection;

import java.io.IOException;

public class ClickEvent extends EventBase implements MessageReader {
	public ClickEvent(UiElement element, MotionEvent event, boolean isLongClick) {
		
		
		// Views whose class name contains android.widget report "Center"; all others, including a
		// missing view, report the touch point relative to the element bounds.
		if(element.getView() != null && element.getView().getClass().getName().contains("android.widget")) {
			addClickEvent(element, "Center", isLongClick);
		} else {
			ElementLocation location = new ElementLocation(event, element.getBounds());
			addClickEvent(element, location.toCoordinateString(), isLongClick);
		}
	}

	private void addClickEvent(UiElement element, String coords, boolean isLongClick) {
		properties.put("EventType", "EventClick");
		properties.put("Element", element.getId());
		properties.put("Location", coords);
		properties.put("IsLongClick", isLongClick);
		addScreenshot(element, "Screenshot");
		EventLogger.logEvent(element, this);
	}
	
	@Override
	public String read(ClientConnection connection) throws IOException {
		return connection.newRequest("EventClick", "EventType", "Element", "Tree", "Location", "IsLongClick", "Screenshot")
		.invoke(properties);
	}
}
