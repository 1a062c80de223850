/*
 * Holds a float rectangle as an origin plus a size. From it, the class derives anchor points as
 * zero-size Bounds, point containment, overlap with another box, area, and an integer Android
 * Rect.
 */
package com.garsavio.android.util;

import android.graphics.Rect;

public class Bounds
{
	public float x, y, width, height;
	
	public Bounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
	}
	
	// @param fracX, fracY: Point within bounds. 0..1 is within bounds.
	private Bounds pointAt(float fracX, float fracY) {
		return(new Bounds(
		  x + width * fracX,
		  y + height * fracY,
		  0, 0));
	}
	
	public Bounds center() {
		return(pointAt(0.5f, 0.5f));
	}
	
	public boolean containsPoint(float x, float y) {
		// Edges count as inside, so a point exactly on x+width or y+height passes.
		return( (this.x <= x && x <= this.x+width) && (this.y <= y && y <= this.y+height) );
	}

	public boolean intersects(Bounds other) {
		float left = x, right = x + width, top = y, bottom = y + height;
		float otherLeft = other.x, otherRight = other.x + other.width;
		float otherTop = other.y, otherBottom = other.y + other.height;
		// The strict comparisons mean boxes that only share an edge do not intersect; for example,
		// x ranges [0,10] and [10,20] give false.
		return( (left < otherRight && right > otherLeft) && (top < otherBottom && bottom > otherTop) );
	}

	/**
	 * The edge and corner anchors sit 10% inside the box rather than on its border; for x=0 and
	 * width=200, leftMiddle gives x=20 and rightMiddle gives x=180.
	 */
	public Bounds leftMiddle() {
		return(pointAt(0.1f, 0.5f));
	}

	public Bounds rightMiddle() {
		return(pointAt(0.9f, 0.5f));
	}
	
	public Bounds topMiddle() {
		return(pointAt(0.5f, 0.1f));
	}
	
	public Bounds topLeft() {
		return(pointAt(0.1f, 0.1f));
	}
	
	public Bounds topRight() {
		return(pointAt(0.9f, 0.1f));
	}

	public Bounds bottomLeft() {
		return(pointAt(0.1f, 0.9f));
	}

	public Bounds bottomMiddle() {
		return(pointAt(0.5f, 0.9f));
	}

	public Bounds bottomRight() {
		return(pointAt(0.9f, 0.9f));
	}
	
	public float area() {
		return height * width;
	}

    public Rect toRect() {
        // Each value is truncated before adding, so x=1.7 and width=2.6 give left 1 and right 3,
        // not 4.
        return new Rect((int)x, (int)y, (int)x + (int)width, (int)y + (int)height);
    }
}
