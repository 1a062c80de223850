/*
 * Keeps the current element and, through a BoundedQueue of three, the latest HistoryEntry records;
 * push stamps the previous entry with the time it was replaced.
 */
package com.garsavio.android.util;

import com.garsavio.android.UiElement;

public class ElementTracker {
	static protected long delayMs = 500;
	
	static BoundedQueue history = new BoundedQueue(3);
	static UiElement current = null;
	
	public static UiElement getCurrent() {
		return(current);
	}
	
	public static void push(UiElement e) {
		current = e;
		// The timestamp marks when the previous element was superseded, so the newest entry's
		// timestamp stays 0 until the next push.
		if(!history.isEmpty())
			((HistoryEntry)history.getLast()).timestamp = System.currentTimeMillis();
		history.addBounded(new HistoryEntry(e));
	}
}
