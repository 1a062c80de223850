/*
 * Detects a change in an AbsSpinner's selected position between snapshot and compare, then
 * schedules a SelectItemAt ActionEvent with delay 1000 on the event capture.
 */
package com.garsavio.android.watch;

import android.view.View;
import android.widget.AbsSpinner;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.ActionEvent;
import com.garsavio.android.overlay.ViewElement;
import com.garsavio.net.DispatchScheduler;

public class SpinnerMonitor implements ViewStateMonitor {
	int lastPosition = -1;
	DispatchScheduler timer = new DispatchScheduler();

	public void snapshot(View oldView) {
		timer.cancel();
		// instanceof covers any AbsSpinner subclass, such as Spinner or Gallery, and is false for
		// null.
		if(oldView instanceof AbsSpinner) {
			lastPosition = ((AbsSpinner)oldView).getSelectedItemPosition();
		}
	}

	public void compare(View oldView) {
		if(oldView instanceof AbsSpinner) {
			int currentPosition = ((AbsSpinner)oldView).getSelectedItemPosition();
			if(currentPosition != lastPosition) {
				UiElement source = AutomationHost.getElementRegistry().findByView(oldView);
				// An unregistered spinner is wrapped in a new ViewElement, so the event still has
				// a source.
				if(source == null)
					source = new ViewElement(oldView, null);
				timer.schedule(new ActionEvent(source, "SelectItemAt", currentPosition, null), 1000, AutomationHost.getEventCapture());
				// Moving the baseline yields one event per selection change.
				lastPosition = currentPosition;
			}
		}
	}
}
