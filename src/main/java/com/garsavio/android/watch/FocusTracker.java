/*
 * Records which View a touch landed on, in a static slot shared by all instances and guarded by
 * lock. On each ACTION_DOWN, onTouch asks the element tracker's root for the topmost element at
 * the raw screen point. If that yields no view, it falls back to the activity's current focus,
 * then stores the result, or null, for getFocusedView to read.
 */
package com.garsavio.android.watch;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.overlay.ActivityNode;
import com.garsavio.android.overlay.RootNode;

public class FocusTracker {
	private static View focusedView = null;
	private static final Object lock = new Object();

	public static View getFocusedView() {
		synchronized (lock) {
			return focusedView;
		}
	}

	public static void setFocusedView(View view) {
		synchronized (lock) {
			focusedView = view;
		}
	}

	/**
	 * Any failure, such as a root that is not a RootNode or a missing activity, is swallowed and
	 * gives null.
	 */
	private static View findCurrentFocus() {
		View result = null;
		try {
			RootNode rootNode =  (RootNode)AutomationHost.getElementTracker().getRoot();
			ActivityNode activityNode = rootNode.getActivityNode();
			if (activityNode != null) {
				result = activityNode.getActivity().getCurrentFocus();
			}
		}
		catch (Exception ignored) {
		}
		return result;
	}

	public void onTouch(MotionEvent ev, View touchedView) {
		// Only the down event changes focus; move and up events leave the stored view as is.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// find topmost element the user touched
			UiElement edt = AutomationHost.getElementTracker().getRoot().findChildAt(ev.getRawX(), ev.getRawY());

			// check topmost widget
			View view = (edt!=null) ? edt.getView() : null;

			// fall back to the activity's currently focused view
			if (view == null) {
				view = findCurrentFocus();
			}

			// Storing null when nothing is found keeps a view from an earlier touch from being
			// reported.
			if (view != null) {
				FocusTracker.setFocusedView(view);
			}
			else {
				FocusTracker.setFocusedView(null);
			}
		}
	}
}
