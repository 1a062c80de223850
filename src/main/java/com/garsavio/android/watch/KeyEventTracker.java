/*
 * Turns key presses into KeySequenceEvents for the event capture. A down creates the pending event
 * for its key code. The up adds it, after cancelling all scheduled dispatches, when more than 500
 * ms have passed since the last accepted up and KeyCodes marks the key special.
 */
package com.garsavio.android.watch;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.KeySequenceEvent;
import com.garsavio.net.DispatchScheduler;
import com.garsavio.util.KeyCodes;

public class KeyEventTracker {
	double lastKeyTime = 0;
	UiElement lastTarget = null;
	KeySequenceEvent pendingKey = null;

	public void onKeyEvent(KeyEvent ev) {		
		if(ev.getAction() == KeyEvent.ACTION_DOWN) {
			pendingKey = new KeySequenceEvent(ev.getKeyCode());
		}
		
		if(ev.getAction() == KeyEvent.ACTION_UP) {
			// debounce repeated calls for down and up
			double now = SystemClock.uptimeMillis();
	        double delta = Math.abs(lastKeyTime - now);
	        // Ups at 1000 ms and then 1300 ms give a delta of 300, so the second is ignored and
	        // lastKeyTime stays 1000; an up at 1600 passes.
	        if(delta > 500)
	        {
	        	lastKeyTime = now;
	        	
	        	// only capture special keys
	        	if(KeyCodes.isSpecialKeyCode(ev.getKeyCode())) {
	        		DispatchScheduler.cancelAll();
	        		AutomationHost.getEventCapture().addEvent(pendingKey);
	        	}
	        }
	        
	        // Checked outside the debounce, so every volume-up release starts the background task.
	        if(ev.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP) {
	        	AutomationHost.runInBackgroundTask();
	        }
		}
	}
}
