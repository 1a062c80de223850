/*
 * Runnable that sleeps for a delay and then, unless deactivated, adds one event to a buffer.
 */
package com.garsavio.net;

import com.garsavio.api.Event;
import com.garsavio.api.EventBuffer;

public class DelayedFire implements Runnable{

	final DispatchScheduler owner;
	boolean active;
	boolean fired;
	Event message;
	int delayMs;
	EventBuffer sink;

	public DelayedFire(DispatchScheduler dispatchScheduler, final Event message, final int timeMs, final EventBuffer target) {
		super();
		this.owner = dispatchScheduler;
		this.active = true;
		this.fired = false;
		this.message = message;
		this.delayMs = timeMs;
		this.sink = target;
	}

	public void deactivate()
	{
		this.active=false;
	}

	/**
	 * Synchronized together with the fired flag, so the timer thread and an explicit cancel can
	 * deliver the event at most once between them.
	 */
	public synchronized void fire() {
		if (!fired)
		{
			fired = true;
			if (message != null)
				sink.addEvent(message);
		}
	}

	@Override
	public void run() {
		try{
			Thread.sleep(delayMs);
			if (active){
				fire();
			}
		}catch(InterruptedException e){
		}
	}
}
