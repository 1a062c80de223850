/*
 * Runs forever. Every 2000 ms it closes any client connection whose current write began more than
 * 5000 ms ago and clears that connection's entry.
 */
package com.garsavio.net;

import com.garsavio.util.DebugLog;
import com.garsavio.util.ThreadUtil;

import java.util.Map;
import java.util.Set;

class WatchdogTask implements Runnable
{
	private void checkStale() {
		long  now = System.currentTimeMillis();
		Set entrySet = WriteWatchdog.activeWrites.entrySet();
		
		for (Map.Entry e: (Set<Map.Entry>) entrySet)
		{
			long blockedSince = ((Long) e.getValue()).longValue();
			ClientConnection client = (ClientConnection)e.getKey();
			
			// With these timings, a stalled write is closed between 5 and about 7 seconds after it
			// began.
			if (now - blockedSince > 5000)
			{
				DebugLog.logError("Removed dead connection.");
				WriteWatchdog.markWriteEnd(client);
				client.close();
			}
		}
	}

	public void run() {
		while (true)
		{
			try {
				checkStale();
				ThreadUtil.sleep(2000);
			} catch (Exception e)
			{
				DebugLog.logException(e);
			}
		}
	}
}
