/*
 * Routes captured key and touch input to recorder objects and buffers events while capturing is
 * on. AutomationHost builds it with the root node and forwards input to it. Nothing is recorded or
 * buffered until startCapture sets the flag, and stopCapture clears it again. The events list is
 * kept across stop and restart.
 */
package com.garsavio.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.util.EventLogger;
import com.garsavio.android.overlay.RootNode;
import com.garsavio.android.watch.FocusTracker;
import com.garsavio.android.watch.KeyEventTracker;
import com.garsavio.android.watch.TapDetector;
import com.garsavio.android.watch.TouchRecorder;
import com.garsavio.android.watch.ViewWatcher;
import com.garsavio.api.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher implements EventCapture {
	private List events = Collections.synchronizedList(new ArrayList());
	/**
	 * Gates both input dispatch and addEvent; events passed in while it is false are dropped.
	 */
	private boolean capturing = false;
	private boolean useAltRecorder = false;
	private final Object eventLock = new Object();

	ViewWatcher worker = null;
	TapDetector touchRecorder = new TapDetector();
	TouchRecorder altTouchRecorder = new TouchRecorder();
	FocusTracker gestureRecorder = new FocusTracker();

	KeyEventTracker keyRecorder = new KeyEventTracker();

	public EventDispatcher(RootNode rootElement) {
		touchRecorder = new TapDetector();
		altTouchRecorder = new TouchRecorder();
		gestureRecorder = new FocusTracker();
		keyRecorder = new KeyEventTracker();
	}

	@Override
	public List getEvents() {
		synchronized (eventLock) {
			return events;
		}
	}

	void dispatchKeyEvent(KeyEvent event) {
		if (capturing) {
			keyRecorder.onKeyEvent(event);
		}
	}

	void dispatchMotionEvent(MotionEvent event, View view) {
		if (capturing) {
			// Exactly one of the two touch recorders sees each event, while the focus tracker sees
			// every event.
			if (useAltRecorder) {
				altTouchRecorder.onTouch(event, view);
			}
			else {
				touchRecorder.onTouch(event, view);
			}
			gestureRecorder.onTouch(event, view);
		}
	}

	@Override
	public void addEvent(Event event) {
		synchronized (eventLock) {
			if (capturing) {
				events.add(event);
			}
		}
	}

	@Override
	public void setUseAltRecorder(boolean useAltRecorder) {
		this.useAltRecorder = useAltRecorder;
	}

	@Override
	final public void startCapture() {
		EventLogger.logInfo("Event capturing started. (" + capturing + ")", 4);
		if (!capturing) {
			// The toast and watcher thread are created only on the switch from not capturing to
			// capturing, so repeated calls start just one watcher.
			AutomationHost.getRootWidget().showToast("ACME connected.");
			worker = new ViewWatcher();
			Thread watcher = new Thread(worker);
			watcher.setDaemon(true);
			watcher.start();
			capturing = true;
		}
		// Reset on every start, so setUseAltRecorder(true) must be called after startCapture to
		// take effect.
		useAltRecorder = false;
	}

	@Override
	public void stopCapture() {
		EventLogger.logInfo("Event capturing stopped. (" + capturing + ")", 4);
		if (capturing) {
			if (worker != null) {
				worker.stop();
			}
			capturing = false;
		}
	}
}
