/*
 * One step of a swipe path: the point, the touch phase, and the pause in milliseconds that
 * playPath takes after it.
 */
package com.garsavio.android.util;

import android.graphics.Point;

public class TouchEvent {

	final SwipeGenerator owner;
	public Point injectedPoint;
	public Point point;
	public TouchPhase phase;
	public int delayMillis;

	public TouchEvent(SwipeGenerator owner, Point p, TouchPhase phase, int delayMillis) {
		this.owner = owner;
		// playPath injects only events whose injectedPoint is null, so new events start with it
		// null.
		this.injectedPoint = null;
		this.point = p;
		this.phase = phase;
		this.delayMillis = delayMillis;
	}
}
