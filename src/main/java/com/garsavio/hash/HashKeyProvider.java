/*
 * Keys a bitmap by its content. The bitmap is PNG-encoded, the bytes are hashed with SHA-1, the
 * digest is Base64-encoded, and the time taken is logged.
 */
package com.garsavio.hash;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Base64;

import com.garsavio.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashKeyProvider implements BitmapKeyProvider
{
	public static byte[] sha1(byte[] data)
	{
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
            DebugLog.logErrorWithException("SHA-1 algorithm is not available...", e);
            return null;
		}
		return sha.digest(data);
	}

	@Override
	public Object computeKey(Bitmap element) {
		return hashBitmap(element);
	}

	public String hashBitmap(Bitmap elementCache)
	{
		long time = SystemClock.uptimeMillis();
		// Row bytes times height is the uncompressed pixel size. It is used only as the stream's
		// starting capacity and in the log line.
		int bytes = elementCache.getRowBytes() * elementCache.getHeight();

		ByteArrayOutputStream stream = new ByteArrayOutputStream(bytes);
		// PNG is lossless, so the quality argument has no effect and the hash covers the full
		// encoded pixels.
		elementCache.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] data = stream.toByteArray();
		String hash = Base64.encodeToString(sha1(data), Base64.DEFAULT);
		DebugLog.logInfo("Hash computation took " + (SystemClock.uptimeMillis() - time) + " for " + bytes + " bytes.", 0);
		return hash;
	}
}
