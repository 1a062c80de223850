/*
 * Keys a bitmap by its native handle. The handle is read by reflection from a private field whose
 * name depends on the API level, and -1 is returned when the read fails.
 */
package com.garsavio.hash;

import android.graphics.Bitmap;

import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;

public class NativeIdKeyProvider implements BitmapKeyProvider
{
	private Long toLong(Object x) {
		// The field value is converted through its string form, so any numeric field type ends up
		// as a Long.
		return Long.valueOf(x.toString());
	}
	
	@Override
	public Object computeKey(Bitmap element) {
		return nativeIdOf(element);
	}

	public Long nativeIdOf(Bitmap b)
	{
		Long nativeid = (long) -1;
		try {
			Field field = b.getClass().getDeclaredField(android.os.Build.VERSION.SDK_INT >= 26 ? "mNativePtr" : "mNativeBitmap");
			field.setAccessible(true);
			nativeid = toLong(field.get(b));
		}
		catch (Exception ex)
		{
			DebugLog.logException(ex);
			DebugLog.logError("Could not find nativeId");
		}
		return nativeid;
	}
}
