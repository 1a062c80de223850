/*
 * Records a key press against the element the tracker reports as current and sends it as an
 * EventKeySequence request carrying the key's name.
 */
package com.garsavio.android.events;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.ElementTracker;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.MessageReader;
import com.garsavio.net.ClientConnection;
import com.garsavio.util.KeyCodes;

import java.io.IOException;

public class KeySequenceEvent extends EventBase implements MessageReader {
	public KeySequenceEvent(int key){
		UiElement target = ElementTracker.getCurrent();
		properties.put("EventType", "EventKeySequence");
		properties.put("Element", target.getId());
		// The key code is stored as a name from KeyCodes, not as the raw number, and no screenshot
		// is taken.
		properties.put("Key", keyName(key));
		
		EventLogger.logEvent(target, this);
	}
	
	final String keyName(int key) {
		return KeyCodes.getKeyName(key);
	}
	
	@Override
	public String read(ClientConnection connection) throws IOException {
		return connection.newRequest("EventKeySequence", "EventType", "Element", "Tree", "Key")
				.invoke(properties);
	}
}
