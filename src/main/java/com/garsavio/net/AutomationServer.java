/*
 * Specialises the dispatching server for automation. Each session gets an AutomationDispatchThread
 * and broadcasts go through an AutomationEventQueue. Event capture is started on each accepted
 * client and stopped when the server closes, provided a capture object exists.
 */
package com.garsavio.net;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.EventCapture;
import com.garsavio.api.Connection;
import com.garsavio.api.SocketSession;

import java.net.Socket;
import java.util.UUID;

public class AutomationServer extends DispatchingServer
{
	public AutomationServer(int port) {
		super(port);
	}


	@Override
	public void OnAccept(Socket socket)
	{
		// The base class first registers the client with a dispatcher and the queue, so capture
		// starts only after that.
		super.OnAccept(socket);
		
		EventCapture eventCapture = AutomationHost.getEventCapture();
		if (eventCapture != null)
		{
			eventCapture.startCapture();
		}
	}

	@Override
	protected MessageDispatchThread createDispatcher(Connection c, UUID id) {
		return new AutomationDispatchThread(c, id);
	}

	@Override
	public void closeServer()
    {
		super.closeServer();
		
    	EventCapture eventCapture = AutomationHost.getEventCapture();
		if (eventCapture != null)
		{
			eventCapture.stopCapture();
		}
    }


	@Override
	protected SocketSession createQueue() {
		return new AutomationEventQueue("AutomationEventQueueThread");
	}
}
