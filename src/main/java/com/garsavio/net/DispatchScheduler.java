/*
 * Delays an event by running a DelayedFire on a daemon thread. Each instance keeps at most one
 * pending timer, and a static list of schedulers lets cancelAll flush them all.
 */
package com.garsavio.net;

import com.garsavio.api.Event;
import com.garsavio.api.EventBuffer;

import java.util.ArrayList;

public class DispatchScheduler
{
	protected DelayedFire pendingFire = null;
	static ArrayList instances = new ArrayList();
	final Object lock = new Object();

	public static void cancelAll()
	{
		for (Object o : instances)
		{
			DispatchScheduler s=(DispatchScheduler)o;
			s.cancel();
		}
		instances.clear();
	}

	private void register(DispatchScheduler s)
	{
		if (!instances.contains(s)) {
			instances.add(s);
		}
	}

	public void schedule(final Event message, final int timeMs, final EventBuffer target)
	{
		// instances is static, so cancelAll reaches every scheduler that has scheduled since the
		// last cancelAll.
		register(this);

		synchronized (lock) {
			// a previously scheduled message is not delivered by its timer anymore
			if (pendingFire != null) {
				pendingFire.deactivate();
			}

			pendingFire = new DelayedFire(this, message, timeMs, target);
			Thread t = new Thread(pendingFire);
			t.setDaemon(true);
			t.start();
		}
	}

	public void cancel()
	{
		synchronized (lock) {
			if (pendingFire != null) {
				pendingFire.deactivate();
				// Cancelling delivers the pending event at once instead of dropping it; fire
				// ignores it if it was already delivered.
				pendingFire.fire();
			}
		}
	}
}
