/*
 * Shared registry of in-progress writes, mapping each connection to its write start time. Loading
 * the class schedules the task that closes connections stuck past the time limit.
 */
package com.garsavio.net;

import com.garsavio.util.DebugLog;
import com.garsavio.util.TaskScheduler;

import java.util.concurrent.ConcurrentHashMap;

public class WriteWatchdog {
	
	/**
	 * A ConcurrentHashMap is used because the queue thread adds and removes entries while the
	 * watchdog task iterates over them.
	 */
	static ConcurrentHashMap activeWrites = new ConcurrentHashMap();
	
	static{
		TaskScheduler.schedule(new WatchdogTask());
	}
	
	static void markWriteStart(ClientConnection w)
	{
		activeWrites.put(w, System.currentTimeMillis());
	}

	static void markWriteEnd(ClientConnection w)
	{
		DebugLog.logInfo("Blocked in write: " + elapsedSince(w), 0);
		activeWrites.remove(w);
	}
	
	private static long elapsedSince(ClientConnection w) {
		// The watchdog may have removed the entry already.
		Long time = (Long) activeWrites.get(w);
		return time == null ? 0 : System.currentTimeMillis() - time;
	}
}
