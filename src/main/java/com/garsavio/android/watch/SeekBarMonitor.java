/*
 * Detects a change in a SeekBar's progress between snapshot and compare, then schedules a
 * SetValueEvent named Value with delay 1000 on the event capture.
 */
package com.garsavio.android.watch;

import android.view.View;
import android.widget.SeekBar;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.android.overlay.ViewElement;
import com.garsavio.net.DispatchScheduler;

public class SeekBarMonitor implements ViewStateMonitor {
	int lastProgress = -1;
	DispatchScheduler timer = new DispatchScheduler();

	public void snapshot(View oldView) {
		// Cancels this monitor's scheduled event before the baseline is retaken.
		timer.cancel();
		if(SeekBar.class.isInstance(oldView))
			lastProgress = ((SeekBar)oldView).getProgress();
	}

	public void compare(View oldView) {
		if(SeekBar.class.isInstance(oldView)) {
			int progress = ((SeekBar)oldView).getProgress();
			if(progress != lastProgress) {
				UiElement source = AutomationHost.getElementRegistry().findByView(oldView);
				// A seek bar the registry does not know is wrapped in a new ViewElement, so the
				// event still has a source.
				if(source == null)
					source = new ViewElement(oldView, null);
				timer.schedule(new SetValueEvent(source, "Value", progress), 1000, AutomationHost.getEventCapture());
				// Moving the baseline yields one event per change, not one per compare.
				lastProgress = progress;
			}
		}
	}
}
