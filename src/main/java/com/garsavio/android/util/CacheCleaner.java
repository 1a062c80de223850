/*
 * Deletes the app's private data by clearing the parent of the cache directory, keeping only its
 * lib entry.
 */
package com.garsavio.android.util;

import android.app.Activity;

import java.io.File;

public class CacheCleaner {
	public static void clearAppCache(Activity instance){
		File cacheDir = instance.getCacheDir();
		File appDir = new File(cacheDir.getParent());

		// Every entry except lib is removed, so files beside the cache are deleted too.
		if (appDir.exists()) {
			String[] children = appDir.list();

			for(String s: children){
				if(!s.equals("lib")) {
					deleteRecursively(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Deletes depth first so each directory is empty before its own delete, and stops with false
	 * at the first child that cannot be removed.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir!=null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i=0; i<children.length; i++)
			{
				boolean success = deleteRecursively(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		return dir.delete();
	}
}
