/*
 * Gives each accepted client two roles under one random session UUID. A subclass-created
 * dispatcher thread handles the client's requests, and the shared event queue registers the same
 * socket for broadcasts. When a dispatcher completes, stopped dispatchers are pruned and their
 * sessions detached from the queue. closeServer shuts down every dispatcher and stops the queue.
 * One lock guards both the dispatcher list and the queue.
 */
package com.garsavio.net;

import com.garsavio.api.Completable;
import com.garsavio.api.Connection;
import com.garsavio.api.Lifecycle;
import com.garsavio.api.SocketSession;
import com.garsavio.util.DebugLog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class DispatchingServer extends ListeningServer
                                        implements Lifecycle, Completable{

    List dispatchers = new ArrayList();
    SocketSession queue = null;
    final Object lock = new Object();

	public DispatchingServer(int port)
    {
        super(port);
        DebugLog.logInfo("Start listening on port: " + port, 1);
    }

	private void startDispatcher(final Socket client, final UUID sessionId)
	{
		synchronized (lock) {
			MessageDispatchThread dispatcher = createDispatcher(new SocketConnection(client), sessionId);
			// The server registers itself as the dispatcher's Completable listener, which is what
			// onComplete below responds to.
			dispatcher.setListener(this);
			dispatchers.add(dispatcher);
			dispatcher.start();
		}
	}

	private void enqueueConnection(final Socket client, final UUID sessionId)
	{
		synchronized (lock) {
			queue.attach(client, sessionId);
		}
	}

    @Override
	public void OnAccept(final Socket client) {

    	synchronized (lock) {
    		final UUID sessionId = UUID.randomUUID();
    		try {
    			// Nagle's algorithm is turned off so small messages go out at once. A failure here
    			// is only logged, and the client is still served.
    			client.setTcpNoDelay(true);
    		}catch(Exception ex){
    			DebugLog.logException(ex);
    		}

    		startDispatcher(client, sessionId);
    		enqueueConnection(client, sessionId);
    		DebugLog.logInfo("Service connection established with "
    				+ client.getRemoteSocketAddress().toString(), 1);
    	}
	}

	protected abstract MessageDispatchThread createDispatcher(final Connection c, final UUID id);

	@Override
	public void start() {
		// The queue thread is created and started before the listen thread, so queue is set by the
		// time OnAccept attaches a client to it.
		queue = createQueue();
		queue.reset();
		super.start();
	}

	@Override
	public void onComplete()
	{
		synchronized (lock) {
			final List pendingIds = new ArrayList();
			final List pendingRemoval = new ArrayList();
			for (Object o :dispatchers ){
				MessageDispatchThread t = (MessageDispatchThread)o;
				// Stopped dispatchers are collected first and removed after the loop, because
				// removing from the list while iterating it would throw
				// ConcurrentModificationException.
				if (!t.isRunning()){
					try
					{
						DebugLog.logInfo("Removing closed dispatcher " + t.getSessionId(), 1);
						pendingRemoval.add(t);
						pendingIds.add(t.getSessionId());
					}catch(Exception ex){
						DebugLog.logException(ex);
					}
				}
			}

			for (Object o : pendingRemoval)
			{
				dispatchers.remove(o);
			}

			for (Object id : pendingIds)
			{
				queue.detach((UUID)id);
			}
		}
	}

	@Override
	public void closeServer()
	{
		synchronized (lock) {
			try {
				for (Object o : dispatchers) {
					MessageDispatchThread dispatcher = (MessageDispatchThread) o;
					if (dispatcher != null) {
						dispatcher.shutdown();
						dispatcher.interrupt();
					}
				}
				dispatchers.clear();

				if (queue != null) {
					queue.flush();
					queue = null;
				}
			} catch (Exception e) {
				dispatchers.clear();
				queue = null;
				DebugLog.logException(e);
			}
		}
    }

	protected  abstract SocketSession createQueue();

	@Override
	public void onListenFailed() {
		closeServer();
		DebugLog.logError("Could not listen on port: " + port);
	}
}
