/*
 * Records a value set on an element attribute, with a screenshot taken at construction, and sends
 * it as an EventSetValue request.
 */
package com.garsavio.android.events;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.MessageReader;
import com.garsavio.net.ClientConnection;

import java.io.IOException;

public class SetValueEvent extends EventBase implements MessageReader {
	public SetValueEvent(UiElement element, String attribute, Object value) {
		properties.put("EventType", "EventSetValue");
		properties.put("Element", element.getId());
		// Properties rejects null values, so a null value or attribute makes this constructor
		// throw.
		properties.put("Value", value);
		properties.put("Attribute", attribute);

		addScreenshot(element, "Screenshot");
		
		EventLogger.logEvent(element, this);
	}

	@Override
	public String read(ClientConnection connection) throws IOException {
		return connection
				.newRequest("EventSetValue", "EventType", "Element", "Tree",
						"Value", "Attribute", "Screenshot")
				.invoke(properties);
	}
}
