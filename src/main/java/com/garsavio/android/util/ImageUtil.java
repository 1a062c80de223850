/*
 * Captures views as bitmaps, composites several captures onto the first, encodes bitmaps as JPEG
 * or PNG bytes, and recycles captures. captureElement produces the ElementCapture pairs that
 * mergeImages and recycleImages consume.
 */
package com.garsavio.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garsavio.android.UiElement;
import com.garsavio.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUtil {

	//Get a mutable deep copy of the bitmap.
	public static Bitmap copyBitmap(Bitmap src){
		return src.copy(src.getConfig(), true);
	}


	/**
	 * The cache is copied before it is turned off, since turning it off lets the view drop that
	 * bitmap. Returns null when the view yields no cache.
	 */
	private static Bitmap captureView(View el){
		el.setDrawingCacheEnabled(true);
		// A view with no size, or too large for the cache, has no cache to copy.
		Bitmap cache = el.getDrawingCache();
		Bitmap result = cache == null ? null : copyBitmap(cache);
		el.setDrawingCacheEnabled(false);
		return result;
	}

	/**
	 * The first capture, copied, is the base, and each later image is drawn at its bounds x and y
	 * in the base's pixel space. An empty list gives null, and any failure is logged and also
	 * gives null.
	 */
	public static Bitmap mergeImages(ArrayList<ElementCapture> snippets){
		try {
			Bitmap bmp = null;
			Canvas canvas = null;

			for(ElementCapture es : snippets) {
				if (canvas == null){
					bmp = copyBitmap(es.image);
					// With a single capture no canvas is needed, and its copy is returned as is.
					if(snippets.size() > 1) {
						canvas = new Canvas(bmp);
					}
				}
				else {
					canvas.drawBitmap(es.image, es.bounds.x, es.bounds.y, null);
				}
			}
			return bmp;

		} catch(Exception ex) {
			DebugLog.logErrorWithException("Failed to merge images.", ex);
		}

		return null;
	}


	/**
	 * Returns null for a null element or when its view could not be drawn.
	 */
	public static ElementCapture captureElement(UiElement el){
		if (el == null) {
			return null;
		}

		ElementCapture snippet = null;
		Bitmap img = captureView(el.getView());
		Bounds rect = el.getBounds();
		if(img != null){
			snippet = new ElementCapture();
			snippet.image = img;
			snippet.bounds = rect;
		}
		return snippet;
	}

	public static byte[] encodeImage(Bitmap image, String format, int quality) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Format is matched case-insensitively, and any other format returns null. PNG is
		// lossless, so quality has no effect there.
		if (format.equalsIgnoreCase("jpeg")) {
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		} else if (format.equalsIgnoreCase("png")) {
			image.compress(Bitmap.CompressFormat.PNG, quality, os);
		} else {
			return null;
		}
		byte[] arr = os.toByteArray();
		os.close();
		return arr;
	}

	/**
	 * Recycled bitmaps cannot be drawn again, so call this only once the captures are no longer
	 * needed.
	 */
	public static void recycleImages(ArrayList<ElementCapture> snippets){
		for(ElementCapture es : snippets) {
			if(es.image != null){
				es.image.recycle();
			}
		}
	}
}
