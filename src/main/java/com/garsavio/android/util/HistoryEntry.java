/*
 * Pairs an element with a timestamp that stays 0 until ElementTracker.push replaces it.
 */
package com.garsavio.android.util;

import com.garsavio.android.UiElement;

public class HistoryEntry {
	public long timestamp;
	public UiElement element;
	public HistoryEntry(UiElement element) {
		this.element = element;
	}
}
