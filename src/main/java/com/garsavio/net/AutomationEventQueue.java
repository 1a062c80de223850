/*
 * Event queue thread whose events come from the automation host's event capture object.
 */
package com.garsavio.net;

import com.garsavio.android.AutomationHost;
import com.garsavio.api.EventBuffer;

public class AutomationEventQueue extends QueueConsumerThread
{

	public AutomationEventQueue(String name) {
		super(name);
	}

	@Override
	protected EventBuffer acquireSource() {
		return AutomationHost.getEventCapture();
	}
}
