/*
 * Puts a cheap key provider in front of an expensive one. The primary key indexes a map that holds
 * the fallback's result, so the fallback runs once per distinct primary key.
 */
package com.garsavio.hash;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class CachingKeyProvider implements BitmapKeyProvider
{
	Map cache = new HashMap();
	BitmapKeyProvider primary;
	BitmapKeyProvider fallback;

	public CachingKeyProvider(BitmapKeyProvider primary, BitmapKeyProvider fallback) {
		this.primary = primary;
		this.fallback = fallback;
	}
	
	@Override
	public Object computeKey(Bitmap element) {
		Object key = primary.computeKey(element);
		Object result = null;
		// containsKey, not get, decides whether an entry exists, so a stored null result still
		// counts as cached.
		if (cache.containsKey(key))
		{
			result = cache.get(key);
		}
		else{
			result = fallback.computeKey(element);
			cache.put(key, result);
		}
		
		return result;
	}
}
