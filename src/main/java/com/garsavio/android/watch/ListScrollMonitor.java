/*
 * Detects a ListView scroll by comparing its first visible position with the snapshot, then
 * schedules a ScrollToIndex event on the event capture with delay 500.
 */
package com.garsavio.android.watch;

import android.view.View;
import android.widget.ListView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.ActionEvent;
import com.garsavio.net.DispatchScheduler;

public class ListScrollMonitor implements ViewStateMonitor {
	/**
	 * Stays -1 until the first snapshot.
	 */
	private int firstVisible = -1;
	private DispatchScheduler timer = new DispatchScheduler();
	
	public void snapshot(View list) {
		// Cancels what this monitor's timer has scheduled before a new baseline is taken.
		timer.cancel();
		
		if(ListView.class.isInstance(list))
			firstVisible = ((ListView)list).getFirstVisiblePosition();
	}

	public void compare(View listView) {
		if(ListView.class.isInstance(listView)) {
			int newFirstVisible = ((ListView)listView).getFirstVisiblePosition();
			if(newFirstVisible != firstVisible) {
				// There is no ViewElement fallback here, so source is null for a list the registry
				// does not know.
				UiElement source = AutomationHost.getElementRegistry().findByView(listView);
				ActionEvent e = new ActionEvent(source, "ScrollToIndex", newFirstVisible, null);
				timer.schedule(e, 500, AutomationHost.getEventCapture());
				// Moving the baseline gives one event per position change rather than a repeat on
				// every compare.
				firstVisible = newFirstVisible;
			}
		}
	}
}
