package com.proyecto.avansis.miwifimovistar.router;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Usage statistics. It keeps the click count and the time since the start of the current visit;
 * the analytics service it would report to is not part of the app, so each event is written with
 * those figures to the log.
 */
public class StatsTracker {
	private static final String TAG = "StatsTracker";
	private static StatsTracker instance;

	private int clicks;
	private long startTime = SystemClock.elapsedRealtime();

	public static synchronized StatsTracker getInstance(Context context) {
		if (instance == null) {
			instance = new StatsTracker();
		}
		return instance;
	}

	public synchronized void countClick() {
		clicks++;
	}

	public synchronized void resetClicks() {
		clicks = 0;
	}

	public synchronized void resetStartTime() {
		startTime = SystemClock.elapsedRealtime();
	}

	public void sendEvent(String id) {
		log("event " + id);
	}

	public void sendEventWithWifiCounts(String id, int wifi, int wired) {
		log("event " + id + " wifi=" + wifi + " wired=" + wired);
	}

	public void sendEventWithDeviceNames(String id, String hostname, String imageName) {
		log("event " + id + " hostname=" + hostname + " image=" + imageName);
	}

	private synchronized void log(String event) {
		Log.i(TAG, event + " clicks=" + clicks + " seconds=" + (SystemClock.elapsedRealtime() - startTime) / 1000);
	}
}
