/*
 * Records a touch of a given type on an element, located relative to the element bounds, and sends
 * it as an EventTouch request.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;

import com.garsavio.android.UiElement;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.MessageReader;
import com.garsavio.net.ClientConnection;

import java.io.IOException;

public class TouchEvent extends EventBase implements MessageReader {
    public TouchEvent(String touchType, UiElement elem, MotionEvent evt) {
        properties.put("EventType", "EventTouch");
        properties.put("Element", elem.getId());
        // Unlike ClickEvent, the location is always computed from the motion event, whatever the
        // view class.
        ElementLocation loc = new ElementLocation(evt, elem.getBounds());
        properties.put("Location", loc.toCoordinateString());
        properties.put("TouchType", touchType);
        EventLogger.logEvent(elem, this);
    }

    @Override
    public String read(ClientConnection connection) throws IOException {
        // No screenshot key is requested or captured for touches.
        return connection.newRequest("EventTouch", "EventType",
                "Element", "Tree", "Location", "TouchType").invoke(properties);
    }
}
