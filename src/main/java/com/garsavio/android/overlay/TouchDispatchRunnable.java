/*
 * Hands one MotionEvent to the activity's dispatchTouchEvent when run. ActivityNode.dispatchEvent
 * posts it to a window view, so delivery happens on that view's thread.
 */
package com.garsavio.android.overlay;

import android.view.MotionEvent;

class TouchDispatchRunnable implements Runnable {
	
	MotionEvent event;
	
	public TouchDispatchRunnable(ActivityNode parent, MotionEvent e) {
		this.parent = parent;
		this.event = e;
	}
	
	@Override
	public void run() {
		parent.activity.dispatchTouchEvent(event);
	}

	final ActivityNode parent;

}
