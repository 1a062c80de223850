/*
 * Maps between orientation names and their integer codes, and names an activity's current
 * orientation from its display rotation and size.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class OrientationNames {
	static final Map rotationToName = new HashMap();
	static final Map nameToRotation = new HashMap();

	static {
		rotationToName.put(9, "PortraitUpsideDown");
		rotationToName.put(8, "LandscapeLeft");
		rotationToName.put(0, "LandscapeRight");
		rotationToName.put(1, "Portrait");

		for (Object key : rotationToName.keySet()) {
			nameToRotation.put(rotationToName.get(key), key);
		}
	}

	/**
	 * Returns -1 for unknown names, and the lookup is case-sensitive.
	 */
	public static int getRotationValue(String orientationName) {
		if (nameToRotation.containsKey(orientationName)) {
			return ((Integer) nameToRotation.get(orientationName)).intValue();
		}
		return -1;
	}


	/**
	 * Returns "Unknown" for codes that are not registered.
	 */
	public static String getRotationName(int rotationValue) {
		return rotationToName.containsKey(Integer.valueOf(rotationValue)) ? (String) rotationToName
				.get(Integer.valueOf(rotationValue)) : "Unknown";
	}

	public static String getOrientationName(Activity activity) {
		return getRotationName(computeRotation(activity));
	}

	/**
	 * Rotation alone does not give the orientation, because a device that is naturally landscape
	 * reports ROTATION_0 while landscape. standardOrientation is true for rotation 0 or 180 on a
	 * taller-than-wide display, or 90 or 270 on a wider one. For example, rotation 90 at 1920x1080
	 * is standard and gives 0, LandscapeRight, while rotation 90 at 1080x1920 is not and gives 1,
	 * Portrait.
	 */
	private static int computeRotation(Activity activity) {
		int result = 1;
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		boolean standardOrientation =
				((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);

		// Standard orientation implies one of the four rotation constants, so each switch here
		// always reassigns result.
		if (standardOrientation) {
			switch (rotation) {
			case Surface.ROTATION_0:
				result = 1;
				break;
			case Surface.ROTATION_90:
				result = 0;
				break;
			case Surface.ROTATION_180:
				result = 9;
				break;
			case Surface.ROTATION_270:
				result = 8;
				break;
			}
		} else {
			switch (rotation) {
			case Surface.ROTATION_0:
				result = 0;
				break;
			case Surface.ROTATION_90:
				result = 1;
				break;
			case Surface.ROTATION_180:
				result = 8;
				break;
			case Surface.ROTATION_270:
				result = 9;
				break;
			default:
				result = 0;
				break;
			}
		}

		return result;
	}
}
