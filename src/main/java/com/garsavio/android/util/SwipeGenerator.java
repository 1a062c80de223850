/*
 * Builds and plays straight-line swipe gestures as lists of TouchEvent steps. buildSwipePath turns
 * a start point, angle, distance, duration and step count into a press, intermediate moves and a
 * release. playPath then injects each step in order, pausing after each one.
 */
package com.garsavio.android.util;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwipeGenerator {
	
	private void addPressAndMove(ArrayList list, int x, int y,
			int eventInterval) {
		list.add(new TouchEvent(this, new Point(x, y), TouchPhase.Start,
				eventInterval));
		list.add(new TouchEvent(this, new Point(x, y), TouchPhase.Move,
				eventInterval));
	}

	private void addMoveAndRelease(ArrayList list, int x, int y,
			int eventInterval) {
		list.add(new TouchEvent(this, new Point(x, y), TouchPhase.Move,
				eventInterval));
		list.add(new TouchEvent(this, new Point(x, y), TouchPhase.End,
				eventInterval));
	}

	private void addMoveStep(ArrayList list, int x, int y, int eventInterval) {
		list.add(new TouchEvent(this, new Point(x, y), TouchPhase.Move,
				eventInterval));
	}
	
	/**
	 * The angle is in degrees from the positive x axis, so 90 moves along +y, and steps is raised
	 * to at least 3. With distance 100 and 5 steps, stepDist is 25: Start and Move at the start,
	 * moves at 25, 50 and 75, then Move and End at 100, seven events in all. A duration of 500
	 * gives 100 ms per event.
	 */
	public ArrayList buildSwipePath(double x, double y, double alphaDegree, int distance,
			int duration, int steps) {
		ArrayList list = new ArrayList();
		double alphaRad = (Math.PI / 180) * alphaDegree;
		double dx = Math.cos(alphaRad);
		double dy = Math.sin(alphaRad);
		steps = Math.max(steps, 3);
		// Uses integer division, and a distance shorter than the step count still moves 1 pixel
		// per step.
		int stepDist = Math.max(distance / (steps - 1), 1);
		int eventInterval = Math.max(0, duration / steps);
		addPressAndMove(list, (int) x, (int) y, eventInterval);
		for (int s = 0; s < steps - 2; s++) {
			// Position accumulates in doubles and is truncated only per event, so rounding does
			// not add up.
			x += stepDist * dx;
			y += stepDist * dy;
			addMoveStep(list, (int) x, (int) y, eventInterval);
		}
		addMoveAndRelease(list, (int) (x + stepDist * dx), (int) (y + stepDist
				* dy), eventInterval);
		return list;
	}

	/**
	 * An event with no point reuses the last point played. Start maps to ACTION_DOWN, End to
	 * ACTION_UP and every other phase to ACTION_MOVE. Events are injected only while injectedPoint
	 * is null. An interrupted sleep is logged and playback continues.
	 */
	public void playPath(ArrayList path) {
		
		Point p = null;
		for (Object o : path) {
			TouchEvent e = (TouchEvent) o;
			if (e.point == null) {
				p = ((e.phase == TouchPhase.Start) ? p
						: ((e.phase == TouchPhase.End) ? p : p));
				e.point = p;
			} else {
				p = e.point;
			}
			if (e.injectedPoint == null) {
				int eventType = MotionEvent.ACTION_MOVE;
				eventType = ((e.phase == TouchPhase.Start) ? MotionEvent.ACTION_DOWN
						: eventType);
				eventType = ((e.phase == TouchPhase.End) ? MotionEvent.ACTION_UP
						: eventType);
				
				android.a.InputInjector.injectPointer(e.point.x, e.point.y, eventType);
			}
			try {
				Thread.sleep(e.delayMillis);
			} catch (InterruptedException ex) {
				Logger.getLogger(SwipeGenerator.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}
	}	
}
