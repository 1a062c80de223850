/*
 * Builds an action event for a UI element and sends it as an EventAction request. The constructor
 * records the element, action and parameters in the inherited properties and logs the event, while
 * read adds a fresh screenshot just before each send.
 */
package com.garsavio.android.events;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.MessageReader;
import com.garsavio.net.ClientConnection;

import java.io.IOException;

public class ActionEvent extends EventBase implements MessageReader {
	private UiElement element;

	public ActionEvent(UiElement element, String action, Object param1,
			Object param2) {
		properties.put("EventType", "EventAction");
		properties.put("Element", element.getId());
		properties.put("ActionName", action);
		// Properties rejects null values, so null parameters are left out of the request instead.
		if (param1 != null)
			properties.put("Param0", param1);
		if (param2 != null)
			properties.put("Param1", param2);

		this.element = element;
		EventLogger.logEvent(element, this);
	}
	
	private void attachScreenshot() {
		try {
			byte[] imageBytes = element.captureData("png", 90, false);
			if(imageBytes != null) {
				properties.put("Screenshot", imageBytes);
			}
		} catch (Exception e){
			EventLogger.logErrorWithException("Failed to retrieve schreenshot for element.", e);
			// Dropping the key keeps an image from an earlier read out of this request.
			properties.remove("Screenshot");
		}
	}

	@Override
	public String read(ClientConnection connection) throws IOException {
		attachScreenshot();
		return connection
				.newRequest("EventAction", "EventType", "Element", "Tree",
						"ActionName", "Param0", "Param1", "Screenshot")
				.invoke(properties);
	}
}
