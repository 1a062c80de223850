/*
 * Declares a single operation that turns a bitmap into a key object.
 */
package com.garsavio.hash;

import android.graphics.Bitmap;

public interface BitmapKeyProvider
{
	public Object computeKey(Bitmap element);
}
