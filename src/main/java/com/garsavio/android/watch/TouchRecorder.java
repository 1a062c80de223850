/*
 * Buffers one gesture's MotionEvents from down to up, then posts them as TouchStart, TouchMove and
 * TouchEnd TouchEvents on the event capture. Each event is tied to the first child of the root
 * widget. A down clears the buffer, and each later add may drop one middle point through
 * filterJitter. The up flushes the whole buffer, which stays until the next down.
 */
package com.garsavio.android.watch;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.TouchEvent;
import com.garsavio.api.Event;
import com.garsavio.hash.Vector2;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class TouchRecorder {
	private List events;
	
	public TouchRecorder() {
		events = new ArrayList();
	}
	
	private Vector2 toPoint(MotionEvent ev) {
		return(new Vector2(ev.getRawX(), ev.getRawY()));
	}
	
	private void filterJitter() {
		// Scans triples from the start on every call and removes at most one event. It drops the
		// middle of the first triple where the absolute cosine similarity of the normalized
		// Vector2.subtract(a, b) and Vector2.subtract(a, c) is below 0.8.
		for(int i = 2; i < events.size(); i++) {
			Vector2 a = toPoint((MotionEvent)events.get(i-2));
			Vector2 b = toPoint((MotionEvent)events.get(i-1));
			Vector2 c = toPoint((MotionEvent)events.get(i+0));
			
			Vector2 i1 = Vector2.subtract(a, b);
			Vector2 i2 = Vector2.subtract(a, c);
			i1.normalize();
			i2.normalize();
			
			double cos = i1.cosineSimilarity(i2);
			if(Math.abs(cos) < 0.8)
			{
				// Stopping after one removal avoids continuing over indices that the removal has
				// shifted; the next onTouch scans again.
				events.remove(i - 1);
				break;
			}
		}
	}
	
	private Event toTouchCommand(MotionEvent ev) {
		TouchEvent result = null;
		List roots;
		try {
			roots = AutomationHost.getRootWidget().getChildren();
			if(roots!=null && !roots.isEmpty()) {
				// Every touch is attributed to the first root child, not to the element under the
				// finger.
				UiElement root = (UiElement)roots.get(0);
				String commandName = null;
				if(ev.getAction() == MotionEvent.ACTION_DOWN)
					commandName = "TouchStart";
				if(ev.getAction() == MotionEvent.ACTION_MOVE)
					commandName = "TouchMove";
				if(ev.getAction() == MotionEvent.ACTION_UP)
					commandName = "TouchEnd";
				// Other actions, such as ACTION_CANCEL or pointer actions, produce no command and
				// are skipped in flushTouches.
				if(commandName != null)
					result = new TouchEvent(commandName, root, ev);
			}
		}
		catch(Exception ex) {
			DebugLog.logException(ex);
		}
		return(result);
	}
	
	private void flushTouches() {
		for(Object o : events) {
			Event touchEvent = toTouchCommand((MotionEvent)o);
			if(touchEvent != null) {
				AutomationHost.getEventCapture().addEvent(touchEvent);
			}
		}
	}
	
	public void onTouch(MotionEvent ev, View touchedView) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A new gesture starts with an empty buffer, and the down itself is added next.
			events.clear();
		}
		// Stores a copy via obtain because the framework may reuse the event it passes in.
		events.add(MotionEvent.obtain(ev));
		if(events.size() > 2) {
			filterJitter();
		}
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			flushTouches();
		}
	}
}
