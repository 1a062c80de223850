/*
 * Pairs a captured view bitmap with the on-screen bounds it came from.
 */
package com.garsavio.android.util;

import android.graphics.Bitmap;

public class ElementCapture {
	public Bounds bounds;
	public Bitmap image;
}
