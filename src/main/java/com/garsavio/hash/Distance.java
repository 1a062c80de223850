/*
 * Holds a distance that is either a fixed pixel count or a fraction of a rectangle's width or
 * height. It is parsed from text and resolved against bounds and a direction angle.
 */
package com.garsavio.hash;

import android.graphics.Rect;

public class Distance
{
	private double factor;
	private int fixedValue;
	private boolean isFixed;

	private Distance(double distFactor)
	{
		this.factor = distFactor;
		this.fixedValue = 0;
		this.isFixed = false;
	}

	private  Distance(int distFixed)
	{
		this.fixedValue = distFixed;
		this.factor = 0;
		this.isFixed = true;
	}

	public static Distance parse(String str) throws Exception
	{
		return parseDistance(str);
	}

	private int axisSize(Rect bounds, double direction)
	{
		// Directions in (45,135] or (225,315] count as vertical and use the height. For example,
		// 90 gives the height, while 0 or 180 gives the width.
		boolean vertical = (225 < direction && direction <= 315) || (45 < direction && direction <= 135);
		return (vertical) ? bounds.height() : bounds.width();
	}


	private static Distance parseDistance(String str) throws Exception
	{
		Integer maybeInt = tryParseInt(str);
		Double maybeDouble = tryParseDouble(str);

		// The integer form is tried first, so "12" becomes a fixed 12. "0.5" fails integer parsing
		// and becomes factor 0.5.
		if (maybeInt != null)
			return new Distance(maybeInt);
		else if (maybeDouble != null)
			return new Distance(maybeDouble);
		else
			throw new Exception("Cannot parse Distance from given string " + str);
	}
	
	private static Integer tryParseInt(String str)
	{
		Integer val = null;
		try {
			val = Integer.parseInt(str);
	    } catch (Exception e) {
		}
		return val;
	}

	private static Double tryParseDouble(String str)
	{
		Double val = null;
		try {
			val = Double.parseDouble(str);
	    } catch (Exception e) {
		}
		
		return val;
	}

	public int resolve(Rect bounds, double direction)
	{
		// A factor result is truncated toward zero, so a width of 101 with factor 0.5 gives 50.
		return (this.isFixed) ? this.fixedValue : (int)(this.axisSize(bounds, direction) * this.factor);
	}
}
