/*
 * Reorders a list of UiElements into three groups: PopupElements first, then all other elements,
 * then WindowNodes. The window group is narrowed to windows of the root widget's activity when it
 * holds more than one. Relative order within each group is kept.
 */
package com.garsavio.android.util;

import android.app.Activity;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.overlay.PopupElement;
import com.garsavio.android.overlay.WindowNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ViewSorter {
	/**
	 * Returns null when the element's view context is not an Activity.
	 */
	private static Activity getActivityOf(UiElement widget) {
		Activity result = null;
		if(widget.getView().getContext() instanceof Activity) {
			result = (Activity)widget.getView().getContext();
		}
		return(result);
	}
	
	public static List sortViews(List views) {
		List sorted = new ArrayList();
		List windows = new ArrayList();
		List overlays = new ArrayList();
		List handlers = new ArrayList();
		
		// push down all windows-nodes down
		for(Object node : views) {
			UiElement element = (UiElement)node;
			// This is an exact class check, so a subclass of WindowNode falls through to the popup
			// or other groups.
			if(element.getClass() == WindowNode.class) {
				windows.add(node);
			}
			else if(element instanceof PopupElement) {
				handlers.add(node);
			}
			else {
				overlays.add(node);
			}
		}
		sorted.addAll(passThroughHandlers(handlers));
		sorted.addAll(passThroughOthers(overlays));
		// filter by activity:
		sorted.addAll(filterByActivity(windows));
		return(sorted);
	}

	private static Collection filterByActivity(List windows) {
		Collection result = windows;
		// With zero or one window, the list is returned as is, without the activity check.
		if(windows.size() > 1) {
			result = new LinkedList();
			for(Object node : windows) {
				UiElement wnode = (UiElement)node;
				// Compares Activity instances by reference; a window whose context is not an
				// Activity yields null and is kept only if the root widget's activity is also
				// null.
				if(getActivityOf(wnode) == AutomationHost.getRootWidget().getActivity()) {
					result.add(node);
				}
			}
		}
		return(result);
	}

	/**
	 * Returns the list unchanged; neither the popup group nor the other group is filtered.
	 */
	private static Collection passThroughOthers(List windows) {
		return(windows);
	}

	private static Collection passThroughHandlers(List windows) {
		return(windows);
	}
}
