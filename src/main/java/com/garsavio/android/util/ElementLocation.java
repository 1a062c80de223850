/*
 * Turns a touch event or a coordinate string into a single point held as zero-size Bounds. String
 * forms are "x;y" pixel offsets, "fx;fy" fractions of the element's size, or a named anchor such
 * as UpperLeft. Anything else is logged and falls back to the element's center.
 */
package com.garsavio.android.util;

import android.view.MotionEvent;

public class ElementLocation {
	Bounds bounds;

	/**
	 * Uses raw screen coordinates minus the offset's origin; a null offset means no offset.
	 */
	public ElementLocation(MotionEvent event, Bounds offset) {
		if (offset == null) {
			offset = new Bounds(0, 0, 0, 0);
		}
		bounds = new Bounds(event.getRawX() - offset.x, event.getRawY() - offset.y,
							0, 0);
	}

	public ElementLocation(Bounds bounds, String coordinates) {
		this.bounds = parseLocation(bounds, coordinates);
	}
	
	/**
	 * For example, bounds x=100 with width=200 and dx=0.5 give x=200.
	 */
	private Bounds offsetByFraction(Bounds bounds, float dx, float dy) {
		return new Bounds(bounds.x + bounds.width * dx, bounds.y + bounds.height * dy, 0, 0);
	}
	
	/**
	 * A null element is treated as the origin, so the offsets become absolute coordinates.
	 */
	private Bounds offsetByPixels(Bounds bounds, int dx, int dy) {
		if (bounds == null) {
			bounds = new Bounds(0, 0, 0, 0);
		}
		return new Bounds(bounds.x + dx, bounds.y + dy, 0, 0);
	}
	
	private Bounds parseLocation(Bounds bounds, String coordinates) {
		// A dot in either part selects fractions: "0.5;1" is fractional, while "5;10" adds 5 and
		// 10 pixels. Non-numeric parts throw NumberFormatException from the parse calls. A string
		// with a semicolon but not exactly two parts falls through to the logged fallback.
		if (coordinates.contains(";")) {
			String[] values = coordinates.split(";");
			if (values.length == 2) {
				if (values[0].contains(".") || values[1].contains(".")) {
					return offsetByFraction(bounds, Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				} else {
					return offsetByPixels(bounds, Integer.parseInt(values[0]), Integer.parseInt(values[1]));
				}
			}
		} else {
			Bounds resolved = resolveAnchor(bounds, coordinates);
			if (resolved != null) {
				return resolved;
			}
		}
		EventLogger.logError("Could not read coordinates (" + coordinates + ")");
		return bounds.center();
	}
	
	private Bounds resolveAnchor(Bounds bounds, String coordinates) {
		// Names match case-insensitively, and an unknown name returns null so the caller falls
		// back.
		if ("Center".equalsIgnoreCase(coordinates)) {
			return bounds.center();
		}
		if ("CenterLeft".equalsIgnoreCase(coordinates)) {
			return bounds.leftMiddle();
		}
		if ("CenterRight".equalsIgnoreCase(coordinates)) {
			return bounds.rightMiddle();
		}
		if ("LowerCenter".equalsIgnoreCase(coordinates)) {
			return bounds.bottomMiddle();
		}
		if ("LowerLeft".equalsIgnoreCase(coordinates)) {
			return bounds.bottomLeft();
		}
		if ("LowerRight".equalsIgnoreCase(coordinates)) {
			return bounds.bottomRight();
		}
		if ("UpperCenter".equalsIgnoreCase(coordinates)) {
			return bounds.topMiddle();
		}
		if ("UpperLeft".equalsIgnoreCase(coordinates)) {
			return bounds.topLeft();
		}
		if ("UpperRight".equalsIgnoreCase(coordinates)) {
			return bounds.topRight();
		}
		return null;
	}
	
	/**
	 * Emits the pixel form that parseLocation reads back, with fractions truncated.
	 */
	public String toCoordinateString() {
		return (int) bounds.x + ";" + (int) bounds.y;
	}
	
	public Bounds getBounds() {
		return bounds;
	}
	
	public float getX() {
		return bounds.x;
	}
	
	public float getY() {
		return bounds.y;
	}
}
