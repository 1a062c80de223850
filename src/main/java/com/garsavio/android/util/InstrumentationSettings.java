/*
 * Lazily reads instrumentation flags from the app manifest's meta-data and caches them in static
 * fields. The first call to any getter triggers loadSettings, which reads from the package of the
 * last activity the host lists. Flags missing from the manifest keep the defaults set here.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsavio.android.AutomationHost;
import com.garsavio.util.DebugLog;

import java.util.List;

public class InstrumentationSettings {

	static boolean treeSimplification = true;
	static boolean fullImageComparison = false;
	static boolean webTestingEnabled = true;
	static boolean settingsLoaded = false;
	static boolean debugEnabled = false;

	public static boolean isTreeSimplificationEnabled(){
		if(!settingsLoaded) {
			loadSettings();
		}
		return treeSimplification;
	}

	public static boolean isFullImageComparisonEnabled(){
		if(!settingsLoaded) {
			loadSettings();
		}
		return fullImageComparison;
	}

	public static boolean isWebTestingEnabled(){
		if(!settingsLoaded) {
			loadSettings();
		}
		return webTestingEnabled;
	}

	/**
	 * The finally block marks settings as loaded on every path, including when there is no
	 * activity or the load fails. The load is therefore tried once, and the defaults stay in
	 * effect afterwards.
	 */
	private static void loadSettings(){
		try {
			Activity activity = getTopActivity();
			if (activity == null) {
				return;
			}
			PackageInfo info =
					activity.getPackageManager().getPackageInfo(
							activity.getPackageName(), PackageManager.GET_META_DATA);

			// Each key overrides its default only when present. If the app has no meta-data at
			// all, the first containsKey throws, and the catch keeps every default.
			if (info.applicationInfo.metaData.containsKey("TreeSimplification")) {
				treeSimplification = info.applicationInfo.metaData.getBoolean("TreeSimplification", treeSimplification);
			} 
			if (info.applicationInfo.metaData.containsKey("FullImageComparison")) {
				fullImageComparison = info.applicationInfo.metaData.getBoolean("FullImageComparison", fullImageComparison);
			}
			if (info.applicationInfo.metaData.containsKey("EnableWebTesting")) {
				webTestingEnabled = info.applicationInfo.metaData.getBoolean("EnableWebTesting", webTestingEnabled);
			}
			
			if (info.applicationInfo.metaData.containsKey("Debug")) {
				debugEnabled = info.applicationInfo.metaData.getBoolean("Debug", debugEnabled);
			}
			
			// When Debug is set, loading also turns on the DebugLog levels.
			if (debugEnabled) {
				DebugLog.initLevels();
			}

		} catch (Exception ex) {
			System.out.println("Failed to load instrumentation settings.");
		} finally {
			settingsLoaded = true;
		}
	}

	/**
	 * Takes the last entry of the host's activity list, or null when the list is empty.
	 */
	private static Activity getTopActivity(){
		List al = AutomationHost.getActivities();
		return al.isEmpty() ? null : (Activity) al.get(al.size() - 1);
	}
}
