/*
 * Static hub that ties the Android activity lifecycle to the automation machinery. Loading the
 * class runs init, which builds a fresh element registry, element tracker and event dispatcher.
 * startActivityTracking records an activity, rebuilds the element registry from the tracker's
 * root, hands the activity to the tracker and resumes it on a daemon thread. resumeActivity starts
 * the socket server on first use and reports status strings through IntentServiceProxy. Input
 * reaches the dispatcher through dispatchKeyEvent and dispatchMotionEvent, and failures there are
 * logged, not thrown.
 */
package com.garsavio.android;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.InstrumentationSettings;
import com.garsavio.android.util.WaitTimer;
import com.garsavio.android.overlay.ActivityNode;
import com.garsavio.android.overlay.RootNode;
import com.garsavio.android.properties.PropertyAdapters;
import com.garsavio.android.properties.ResourceIdAdapter;
import com.garsavio.api.Lifecycle;
import com.garsavio.net.AutomationServer;
import com.garsavio.proxy.IntentServiceProxy;
import com.garsavio.util.DebugLog;

import java.util.List;

public class AutomationHost {
	private static EventDispatcher eventCapture;
	private static ElementTracker elementTracker;
	private static ActivityRegistry activityRegistry = new ActivityRegistry();
	private static Lifecycle socketServer;
	private static final Object eventLock = new Object();
	/**
	 * Zero means no server port has been obtained yet; resumeActivity tries to start the server
	 * only while it is zero.
	 */
	private static int port = 0;

	public static boolean enabled = false;
	private static ElementRegistry elementRegistry;

	static {
		init();
	}

	/* API to give access to internal data structures */
	public static EventCapture getEventCapture() {
		return eventCapture;
	}

	/**
	 * Empties the registry, including cached hash codes and the edit-text and WebView caches, then
	 * re-adds only the root, keyed by its getId.
	 */
	static void refreshElements() {
		elementRegistry.clear();
		elementRegistry.addElement(elementTracker.getRoot());
	}

	public static void init() {
		// Listeners are cleared before the new ElementTracker is built, because its constructor
		// adds itself to the watch EventDispatcher.
		com.garsavio.android.watch.EventDispatcher.clearListeners();
		elementRegistry = new ElementRegistry();
		elementTracker = new ElementTracker();
		eventCapture = new EventDispatcher((RootNode) elementTracker.getRoot());
	}

	public static void shutdown() {
		activityRegistry.closeAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
    /**
     * Serializes resumeActivity, so concurrent resume threads cannot both see port 0 and start two
     * servers.
     */
    final static Object statusLock = new Object();

	public static void runInBackgroundTask() {
		try {
			new BackgroundTask().execute();
		}
		catch (Exception e) {			
			DebugLog.logException(e);
		}
	}

	/**
	 * Unless full image comparison is on, each resume swaps the registered ResourceIdAdapter for a
	 * freshly created default one.
	 */
	private static void resetResourceIdAdapter() {
		if (!InstrumentationSettings.isFullImageComparisonEnabled()) {
			PropertyAdapters.unregister(ResourceIdAdapter.class);
			PropertyAdapters.register(ResourceIdAdapter.createDefault());
		}
	}
	
	static public void pauseActivity(Activity activity) {
		WaitTimer.markStartTime();
		try {
			IntentServiceProxy service = new IntentServiceProxy(activity);
			String packageName = packageNameOf(activity);
			DebugLog.logInfo("Setting status for activity " + activity.getClass().getSimpleName()
											+ " to pause", 2);
			service.reportStatus(packageName, "pause");
		}
		catch (Exception e) {
			EventLogger.logException(e);
		}
		finally {
			// Runs whether or not the status report failed, so the element registry is rebuilt
			// after every pause.
			refreshElements();
		}
	}

	static public void resumeActivity(Activity activity) {
		synchronized (statusLock) {
			try {
				resetResourceIdAdapter();
				// If getting a port fails, port stays 0 and the next resume tries again; when
				// started is false, no running status is sent.
				boolean started = port == 0 ? startServer(activity) : true;
				if (started) {
					DebugLog.logInfo("Setting status for activity " + activity.getClass().getSimpleName()
								+ " to running", 2);
					setActivityStatus(activity, "running");
				}
			}
			catch (Exception e) {
				DebugLog.logException(e);
			}
		}
	}

	private static boolean startServer(Activity activity) {
		boolean result = false;
		try {
			IntentServiceProxy service = new IntentServiceProxy(activity);
			int newPort = service.requestPort(packageNameOf(activity));
			// -1 is the failure value from the service; the method then returns false without
			// starting anything.
			if (newPort == -1) {
				DebugLog.logError("Failed to aquire port from service. No automation possible.");
			}
			else {
				if (socketServer == null) {
					port = newPort;
					if (socketServer != null) {
						socketServer.stop();
					}
					socketServer = new AutomationServer(port);
					socketServer.start();
				}
				setActivityStatus(activity, "started");
				result = true;
			}
		}
		catch (Exception ex) {
			EventLogger.logException(ex);
		}
		return result;
	}

	private static String packageNameOf(Activity activity) {
		return activity.getPackageName();
	}

	private static void setActivityStatus(Activity activity, String status) {
		try {
			IntentServiceProxy service = new IntentServiceProxy(activity);
			service.reportStatus(packageNameOf(activity), status);
		}
		catch (Exception e) {
			EventLogger.logException(e);
		}
	}

	public static void dispatchKeyEvent(KeyEvent event) {
		try {
			if (eventCapture != null) {
				eventCapture.dispatchKeyEvent(event);
			}
		}
		catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public static void dispatchMotionEvent(MotionEvent event, View view) {
		try {
			if (eventCapture != null) {
				synchronized (eventLock) {
					// obtain(event) gives the dispatcher its own copy of the event, and eventLock
					// lets only one motion dispatch run at a time.
					eventCapture.dispatchMotionEvent(MotionEvent.obtain(event),
							view);
				}
			}
		}
		catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public static ElementLocator getElementTracker() {
		return elementTracker;
	}

	public static void startActivityTracking(Activity activity) {
		try {
			activityRegistry.add(activity);
			refreshElements();
			elementTracker.registerActivity(activity);
			// The resume runs on a daemon thread, so this method returns without waiting for the
			// port request or the status reports.
			final ResumeRunnable runnable = new ResumeRunnable(activity);
			final Thread thread = new Thread(runnable);
			thread.setDaemon(true);
			thread.start();
		}
		catch (Exception e) {
			DebugLog.logException(e);
		}
	}

	public static ElementRegistry getElementRegistry() {
		return elementRegistry;
	}

	public static ActivityNode getRootWidget() {
		ActivityNode activityNode = null;
		try {
			activityNode = ((RootNode) elementTracker.getRoot()).getActivityNode();
		}
		catch (Exception ex) {
			// ignore exception
		}
		return activityNode;
	}

	public static List getActivities() {
		return activityRegistry.getActivities();
	}
}
