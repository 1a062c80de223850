/*
 * Background thread that broadcasts events to every attached client socket. Each pass of run
 * removes the oldest event from the buffer returned by acquireSource when there is an event and at
 * least one client, and writes it to a snapshot of the connections; otherwise it sleeps. Every
 * write is bracketed by the write watchdog and serialized on a shared lock. run ends when flush
 * clears the running flag or the source is null. reset starts the thread, so like Thread.start it
 * works only once.
 */
package com.garsavio.net;

import com.garsavio.api.Event;
import com.garsavio.api.EventBuffer;
import com.garsavio.api.MessageReader;
import com.garsavio.api.SocketSession;
import com.garsavio.util.DebugLog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class QueueConsumerThread extends Thread implements SocketSession
{
	private boolean running = true;
	Map connections = new HashMap();

	private final Object lock = new Object();

	public QueueConsumerThread(String name) {
		super(name);
	}

	private ClientConnection newConnection(Socket client)
    {
    	ClientConnection result = null;
    	try {
			result = new ClientConnection(client);
		}
    	catch (Exception e)
		{
		}
    	return result;
    }

	private void sendEvent(ClientConnection client, Event entry) {
		try {
			synchronized (SyncLock.writeLock) {
				client.send((MessageReader) entry);
			}
		}catch(Exception ex){
			DebugLog.logErrorWithException("Connection lost. ", ex);
		}
	}

	private void idle() {
		try {
			// Sleeps 1000 ms with no clients and 100 ms otherwise, so a queue with listeners polls
			// ten times as often.
			if (connections.isEmpty())
				Thread.sleep(1000);
			else
				Thread.sleep(100);
		} catch (InterruptedException e) {
			DebugLog.logException(e);
		}
	}

	@Override
	public void reset() {
		super.start();
	}

	@Override
	public final void attach(Socket client, UUID sessionId)
	{
		ClientConnection connection = newConnection(client);
		synchronized (lock) {
			// A socket whose output stream could not be opened yields null and is skipped without
			// a log entry.
			if (connection != null)
				connections.put(sessionId, connection);
		}
	}

	@Override
	public final void detach(UUID sessionId)
	{
		synchronized (lock) {
			DebugLog.logInfo("Remove queue connection " + sessionId, 1);
			connections.remove(sessionId);
		}
	}

	@Override
	public void flush() {
		running=false;
	}

	protected abstract EventBuffer acquireSource();

	@Override
	public void run() {
		try {
			while (running) {
				try {
					EventBuffer eventBuffer = acquireSource();
					if (eventBuffer == null) {
						running = false;
						continue;
					}

					List events = eventBuffer.getEvents();
					// While no client is attached, events stay in the buffer instead of being
					// consumed.
					if (events.size() > 0 && connections.size() > 0){

						Event entry = (Event)events.remove(0);
						// An event that is not a MessageReader has already been removed, so it is
						// dropped without being sent.
						if (entry instanceof MessageReader)
						{
							final ArrayList clientConnections;
							synchronized (lock)
							{
								// Copying the values under the lock lets clients attach or detach
								// while slow writes are in progress.
								clientConnections = new ArrayList(connections.values());
							}

							Iterator con = clientConnections.iterator();
							while (con.hasNext()) {
								ClientConnection client = (ClientConnection) con.next();
								try {
									WriteWatchdog.markWriteStart(client);
									sendEvent(client, entry);
								} finally {
									WriteWatchdog.markWriteEnd(client);
								}
							}
						}

					}else{
						idle();
					}
				} catch (Exception e)
				{
					DebugLog.logException(e);
				}
			}

		}catch(Exception e){
			running = false;
		}
	}
}
